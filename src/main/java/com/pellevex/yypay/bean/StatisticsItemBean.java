/*
 * Declares an empty class with no fields or methods.
 */
package com.pellevex.yypay.bean;

public class StatisticsItemBean {
}
