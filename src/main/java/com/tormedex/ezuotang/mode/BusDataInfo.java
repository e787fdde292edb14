/*
 * Response envelope whose data nests two records, user and compan. All the nested types are static
 * classes with private fields and getters only, so only reflective deserialization fills them.
 */
package com.tormedex.ezuotang.mode;

public class BusDataInfo {

    private int success;
    private String msg;
    private BusData data;

    public int getSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public BusData getData() {
        return data;
    }

    public static class BusData {
        /**
         * Both start as null and stay so unless filled, so check them before reading their fields.
         */
        private UserBean user;
        private CompanBean compan;

        public UserBean getUser() {
            return user;
        }

        public CompanBean getCompan() {
            return compan;
        }

        /**
         * Five string fields, kept as named: b_name, b_mobile, b_mechanism_name, b_position_name
         * and b_company_name.
         */
        public static class UserBean {
            private String b_name;
            private String b_mobile;
            private String b_mechanism_name;
            private String b_position_name;
            private String b_company_name;

            public String getB_name() {
                return b_name;
            }

            public String getB_mobile() {
                return b_mobile;
            }

            public String getB_mechanism_name() {
                return b_mechanism_name;
            }

            public String getB_position_name() {
                return b_position_name;
            }

            public String getB_company_name() {
                return b_company_name;
            }
        }

        /**
         * Holds a single string, b_icon_url.
         */
        public static class CompanBean {
            private String b_icon_url;

            public String getB_icon_url() {
                return b_icon_url;
            }
        }
    }
}
