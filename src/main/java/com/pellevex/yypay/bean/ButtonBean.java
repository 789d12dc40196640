/*
 * Keeps one Button in a static field, null until something assigns it.
 */
package com.pellevex.yypay.bean;

import android.widget.Button;

public class ButtonBean {
    public static Button bt;
}
