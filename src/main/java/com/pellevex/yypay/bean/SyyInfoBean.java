/*
 * Holds a syy_name, a syy_id and a store_id as Strings, with plain getters and setters and no
 * checks; InfoBean keeps a shared list of these.
 */
package com.pellevex.yypay.bean;

public class SyyInfoBean {
        /**
         * All three fields stay null until their setters are called.
         */
        private String syy_name;
        private String syy_id;
        private String store_id;

        public String getSyy_name() {
            return syy_name;
        }
        public void setSyy_name(String syy_name) {
            this.syy_name = syy_name;
        }
        public String getSyy_id() {
            return syy_id;
        }
        public void setSyy_id(String syy_id) {
            this.syy_id = syy_id;
        }
        public String getStore_id() {
            return store_id;
        }
        public void setStore_id(String store_id) {
            this.store_id = store_id;
        }
}
