/*
 * Carries six String fields, each behind a getter and setter that store and return the value as
 * given, with no checks; unset fields stay null.
 */
package com.pelvano.weipillow.bean;

public class SubCommentData {
    private String uid;
    private String full_name;
    private String user_login_name;
    private String content;
    private String user_pic_url;
    /**
     * parentid is plain text like the other fields, and nothing here checks that it matches any
     * other record.
     */
    private String parentid;
    public String getUid() {
        return uid;
    }
    public void setUid(String uid) {
        this.uid = uid;
    }
    /**
     * The accessor names keep the underscore, so under JavaBeans rules this property is named
     * full_name, matching the field.
     */
    public String getFull_name() {
        return full_name;
    }
    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }
    public String getUser_login_name() {
        return user_login_name;
    }
    public void setUser_login_name(String user_login_name) {
        this.user_login_name = user_login_name;
    }
    public String getContent() {
        return content;
    }
    public void setContent(String content) {
        this.content = content;
    }
    public String getUser_pic_url() {
        return user_pic_url;
    }
    public void setUser_pic_url(String user_pic_url) {
        this.user_pic_url = user_pic_url;
    }
    public String getParentid() {
        return parentid;
    }
    public void setParentid(String parentid) {
        this.parentid = parentid;
    }
}
