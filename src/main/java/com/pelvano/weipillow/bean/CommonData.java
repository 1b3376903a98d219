/*
 * Plain pair of url and alt strings. Unlike the post beans, it is not Serializable.
 */
package com.pelvano.weipillow.bean;

public class CommonData {

    private String url;
    private String alt;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAlt() {
        return alt;
    }

    public void setAlt(String alt) {
        this.alt = alt;
    }
}
