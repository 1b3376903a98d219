/*
 * Holds five numbered frequency strings. Each is set and read on its own, with no checks or
 * conversion.
 */
package com.pelvano.weipillow.bean;

public class UseFrequencyData {

    /**
     * Values stay Strings, so any numeric use needs parsing first, and a field that was never set
     * is null.
     */
    private String frequency1;
    private String frequency2;
    private String frequency3;
    private String frequency4;
    private String frequency5;

    public String getFrequency1() {
        return frequency1;
    }

    public void setFrequency1(String frequency1) {
        this.frequency1 = frequency1;
    }

    public String getFrequency2() {
        return frequency2;
    }

    public void setFrequency2(String frequency2) {
        this.frequency2 = frequency2;
    }

    public String getFrequency3() {
        return frequency3;
    }

    public void setFrequency3(String frequency3) {
        this.frequency3 = frequency3;
    }

    public String getFrequency4() {
        return frequency4;
    }

    public void setFrequency4(String frequency4) {
        this.frequency4 = frequency4;
    }

    public String getFrequency5() {
        return frequency5;
    }

    public void setFrequency5(String frequency5) {
        this.frequency5 = frequency5;
    }
}
