/*
 * Plain holder of five String values, one per bucket, each read and written through its own getter
 * and setter with no parsing or checks, so a field stays null until it is set.
 */
package com.pelvano.weipillow.bean;

public class SleepAmuseData {
    private String sleepAmuse0_05;
    private String sleepAmuse05_1;
    private String sleepAmuse1_15;
    private String sleepAmuse15_2;
    /**
     * The last bucket names only one bound, while the four before it name two.
     */
    private String sleepAmuse2_;
    /**
     * Accessor names copy the field names exactly, underscores included, so the bean properties
     * share the field names.
     */
    public String getSleepAmuse0_05() {
        return sleepAmuse0_05;
    }
    public void setSleepAmuse0_05(String sleepAmuse0_05) {
        this.sleepAmuse0_05 = sleepAmuse0_05;
    }
    public String getSleepAmuse05_1() {
        return sleepAmuse05_1;
    }
    public void setSleepAmuse05_1(String sleepAmuse05_1) {
        this.sleepAmuse05_1 = sleepAmuse05_1;
    }
    public String getSleepAmuse1_15() {
        return sleepAmuse1_15;
    }
    public void setSleepAmuse1_15(String sleepAmuse1_15) {
        this.sleepAmuse1_15 = sleepAmuse1_15;
    }
    public String getSleepAmuse15_2() {
        return sleepAmuse15_2;
    }
    public void setSleepAmuse15_2(String sleepAmuse15_2) {
        this.sleepAmuse15_2 = sleepAmuse15_2;
    }
    public String getSleepAmuse2_() {
        return sleepAmuse2_;
    }
    public void setSleepAmuse2_(String sleepAmuse2_) {
        this.sleepAmuse2_ = sleepAmuse2_;
    }
}
