/*
 * Holds five String values for time buckets named by their bounds, each exposed through a getter
 * and setter that store and return the value unchanged. Every field is null until set.
 */
package com.pelvano.weipillow.bean;

public class SleepData {
    /**
     * Buckets are declared in the order their names run, from 17_22 through 1_5, and the names
     * continue from 23_0 to 0_1 rather than rising.
     */
    private String sleepTime17_22;
    private String sleepTime22_23;
    private String sleepTime23_0;
    private String sleepTime0_1;
    private String sleepTime1_5;

    public String getSleepTime17_22() {
        return sleepTime17_22;
    }

    public void setSleepTime17_22(String sleepTime17_22) {
        this.sleepTime17_22 = sleepTime17_22;
    }

    public String getSleepTime22_23() {
        return sleepTime22_23;
    }

    public void setSleepTime22_23(String sleepTime22_23) {
        this.sleepTime22_23 = sleepTime22_23;
    }

    public String getSleepTime23_0() {
        return sleepTime23_0;
    }

    public void setSleepTime23_0(String sleepTime23_0) {
        this.sleepTime23_0 = sleepTime23_0;
    }

    public String getSleepTime0_1() {
        return sleepTime0_1;
    }

    public void setSleepTime0_1(String sleepTime0_1) {
        this.sleepTime0_1 = sleepTime0_1;
    }

    public String getSleepTime1_5() {
        return sleepTime1_5;
    }

    public void setSleepTime1_5(String sleepTime1_5) {
        this.sleepTime1_5 = sleepTime1_5;
    }

}
