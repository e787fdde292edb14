/*
 * Holds one report response as a mutable bean: a message string, an int success code and a nested
 * ReportData record that carries ids, start and end times, index values and a description. No
 * method checks, converts or copies a value. Each getter returns what the matching setter last
 * stored, and anything never set keeps the Java default of null for strings and 0 for ints.
 */
package com.tormedex.ezuotang.mode;

public class ReportDataInfo {

    private String msg;
    /**
     * Stored as a plain int, so an unset code reads the same as an explicit 0.
     */
    private int success;

    /**
     * Stays null until setReport is called, so callers must check it before reading fields of the
     * nested record.
     */
    private ReportData report;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getSuccess() {
        return success;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    public ReportData getReport() {
        return report;
    }

    public void setReport(ReportData report) {
        this.report = report;
    }

    /**
     * Static nested record, so it can be created and filled without an outer ReportDataInfo
     * instance.
     */
    public static class ReportData {
        /**
         * The int ids in this record default to 0 when never set, which cannot be told apart from
         * a real id of 0.
         */
        private int id;
        /**
         * The b_ string fields with short suffixes are held exactly as given, with no trimming,
         * parsing or validation.
         */
        private String b_S;
        private String b_G;
        private String b_Mu;
        private String b_J;
        private String b_Me;
        private String b_P;
        private String b_N;
        private String b_Pu;
        private int b_id;
        private int b_userid;
        private int b_webuserid;
        private int b_deviceid;
        /**
         * Start and end times are kept as raw strings; no format is enforced and nothing here
         * parses or compares them.
         */
        private String b_starttime;
        private String b_endtime;
        /**
         * The index values are strings too, so any numeric use needs parsing by the caller, which
         * can fail on null or non-numeric text.
         */
        private String b_health_index;
        private String b_fatigue_index;
        private String b_desc;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getB_id() {
            return b_id;
        }

        public void setB_id(int b_id) {
            this.b_id = b_id;
        }

        public int getB_userid() {
            return b_userid;
        }

        public void setB_userid(int b_userid) {
            this.b_userid = b_userid;
        }

        public int getB_webuserid() {
            return b_webuserid;
        }

        public void setB_webuserid(int b_webuserid) {
            this.b_webuserid = b_webuserid;
        }

        public int getB_deviceid() {
            return b_deviceid;
        }

        public void setB_deviceid(int b_deviceid) {
            this.b_deviceid = b_deviceid;
        }

        public String getB_starttime() {
            return b_starttime;
        }

        public void setB_starttime(String b_starttime) {
            this.b_starttime = b_starttime;
        }

        public String getB_endtime() {
            return b_endtime;
        }

        public void setB_endtime(String b_endtime) {
            this.b_endtime = b_endtime;
        }

        public String getB_health_index() {
            return b_health_index;
        }

        public void setB_health_index(String b_health_index) {
            this.b_health_index = b_health_index;
        }

        public String getB_fatigue_index() {
            return b_fatigue_index;
        }

        public void setB_fatigue_index(String b_fatigue_index) {
            this.b_fatigue_index = b_fatigue_index;
        }

        public String getB_desc() {
            return b_desc;
        }

        public void setB_desc(String b_desc) {
            this.b_desc = b_desc;
        }

        public String getB_S() {
            return b_S;
        }

        public void setB_S(String b_S) {
            this.b_S = b_S;
        }

        public String getB_G() {
            return b_G;
        }

        public void setB_G(String b_G) {
            this.b_G = b_G;
        }

        public String getB_Mu() {
            return b_Mu;
        }

        public void setB_Mu(String b_Mu) {
            this.b_Mu = b_Mu;
        }

        public String getB_J() {
            return b_J;
        }

        public void setB_J(String b_J) {
            this.b_J = b_J;
        }

        public String getB_Me() {
            return b_Me;
        }

        public void setB_Me(String b_Me) {
            this.b_Me = b_Me;
        }

        public String getB_P() {
            return b_P;
        }

        public void setB_P(String b_P) {
            this.b_P = b_P;
        }

        public String getB_N() {
            return b_N;
        }

        public void setB_N(String b_N) {
            this.b_N = b_N;
        }

        public String getB_Pu() {
            return b_Pu;
        }

        public void setB_Pu(String b_Pu) {
            this.b_Pu = b_Pu;
        }
    }
}
