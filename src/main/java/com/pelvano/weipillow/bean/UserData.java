/*
 * Holds four Strings (picture URL, login name, ID and sortLetters), each with a getter and setter
 * that store the value unchanged.
 */
package com.pelvano.weipillow.bean;

public class UserData {

    private String user_pic_url;
    private String user_login_name;
    private String ID;
    private String sortLetters;	//显示数据拼音的首字母
    public String getSortLetters() {
        return sortLetters;
    }
    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
    /**
     * Because its first two letters are capitals, JavaBeans keeps this property's name as ID
     * rather than lowercasing it.
     */
    public String getID() {
        return ID;
    }
    public void setID(String iD) {
        ID = iD;
    }
    public String getUser_login_name() {
        return user_login_name;
    }
    public void setUser_login_name(String user_login_name) {
        this.user_login_name = user_login_name;
    }
    public String getUser_pic_url() {
        return user_pic_url;
    }
    public void setUser_pic_url(String user_pic_url) {
        this.user_pic_url = user_pic_url;
    }
}
