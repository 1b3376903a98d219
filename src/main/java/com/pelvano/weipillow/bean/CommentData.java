/*
 * Serializable bean for one comment, in which every field, ids and time included, is a String.
 * Accessor names repeat the underscore field names, so the bean properties carry the same names as
 * the fields.
 */
package com.pelvano.weipillow.bean;

import java.io.Serializable;

public class CommentData implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String uid;
    private String post_id;
    private String user_login_name;
    private String user_pic_url;
    private String full_name;
    private String content;
    private String createtime;
    /**
     * Nested replies are held as one String. Nothing in this class parses them.
     */
    private String sub_comments;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPost_id() {
        return post_id;
    }

    public void setPost_id(String post_id) {
        this.post_id = post_id;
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

    public String getFull_name() {
        return full_name;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getSub_comments() {
        return sub_comments;
    }

    public void setSub_comments(String sub_comments) {
        this.sub_comments = sub_comments;
    }
}
