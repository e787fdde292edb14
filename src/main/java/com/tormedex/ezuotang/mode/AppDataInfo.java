/*
 * Response envelope whose data holds app settings: b_version_app and b_version_h5 as strings,
 * b_type as an int, and b_url, b_email, b_wechat_public, b_official_website and b_contact_mobile
 * as strings.
 */
package com.tormedex.ezuotang.mode;

public class AppDataInfo {

    private int success;
    private String msg;
    private AppData data;

    public int getSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public AppData getData() {
        return data;
    }

    /**
     * A static nested class, so it is built without an outer AppDataInfo; its fields are private
     * with getters only, so only reflective deserialization fills them.
     */
    public static class AppData {
        private String b_version_app;
        /**
         * Held as a string, while AppPreferences stores the H5 version as an int, so comparing the
         * two needs a parse.
         */
        private String b_version_h5;
        private int b_type;
        private String b_url;
        private String b_email;
        private String b_wechat_public;
        private String b_official_website;
        private String b_contact_mobile;

        public String getB_version_app() {
            return b_version_app;
        }

        public String getB_version_h5() {
            return b_version_h5;
        }

        public int getB_type() {
            return b_type;
        }

        public String getB_url() {
            return b_url;
        }

        public String getB_email() {
            return b_email;
        }

        public String getB_wechat_public() {
            return b_wechat_public;
        }

        public String getB_official_website() {
            return b_official_website;
        }

        public String getB_contact_mobile() {
            return b_contact_mobile;
        }
    }
}
