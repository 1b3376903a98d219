/*
 * Keeps five wake-up-time buckets as Strings, each behind a getter and setter that pass the value
 * through unchanged, so every field starts null.
 */
package com.pelvano.weipillow.bean;

/**
 * 起床时间
 */
public class UpTimeData {
    private String upTime3_6;
    private String upTime6_7;
    private String upTime7_8;
    private String upTime8_9;
    /**
     * Only this last bucket names a single bound; the other four name a start and an end, running
     * from 3_6 up to 8_9.
     */
    private String upTime9_;

    public String getUpTime3_6() {
        return upTime3_6;
    }

    public void setUpTime3_6(String upTime3_6) {
        this.upTime3_6 = upTime3_6;
    }

    public String getUpTime6_7() {
        return upTime6_7;
    }

    public void setUpTime6_7(String upTime6_7) {
        this.upTime6_7 = upTime6_7;
    }

    public String getUpTime7_8() {
        return upTime7_8;
    }

    public void setUpTime7_8(String upTime7_8) {
        this.upTime7_8 = upTime7_8;
    }

    public String getUpTime8_9() {
        return upTime8_9;
    }

    public void setUpTime8_9(String upTime8_9) {
        this.upTime8_9 = upTime8_9;
    }

    public String getUpTime9_() {
        return upTime9_;
    }

    public void setUpTime9_(String upTime9_) {
        this.upTime9_ = upTime9_;
    }

}
