/*
 * Holds five String values, one per bucket named by its bounds, each behind a plain getter and
 * setter. Nothing parses, checks or links the values, and each field stays null until its setter
 * runs.
 */
package com.pelvano.weipillow.bean;

public class RangeData {
    private String range0_5;
    private String range5_6;
    private String range6_7;
    private String range7_8;
    /**
     * Only this last bucket's name gives a single bound, unlike the four before it.
     */
    private String range8_;

    public String getRange0_5() {
        return range0_5;
    }

    public void setRange0_5(String range0_5) {
        this.range0_5 = range0_5;
    }

    public String getRange5_6() {
        return range5_6;
    }

    public void setRange5_6(String range5_6) {
        this.range5_6 = range5_6;
    }

    public String getRange6_7() {
        return range6_7;
    }

    public void setRange6_7(String range6_7) {
        this.range6_7 = range6_7;
    }

    public String getRange7_8() {
        return range7_8;
    }

    public void setRange7_8(String range7_8) {
        this.range7_8 = range7_8;
    }

    public String getRange8_() {
        return range8_;
    }

    public void setRange8_(String range8_) {
        this.range8_ = range8_;
    }

}
