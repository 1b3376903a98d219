/*
 * Serializable bean for one night-bar post, and the base of the image, news, radio and video
 * article types. All fields are Strings, counts and dates included. NightBarActivity fills lists
 * of it through JSON.parseArray, and the beans are passed between screens as Intent extras.
 */
package com.pelvano.weipillow.bean;

import java.io.Serializable;

public class NightBarPostData implements Serializable {

    /**
     * Fixed, so a post passed as an Intent extra reads back the same after serialization.
     */
    private static final long serialVersionUID = 1L;

    /**
     * tid is what NewsWebActivity appends to the article detail URL and sends as the comment key.
     */
    private String tid;
    private String object_id;
    private String post_author;
    private String post_title;
    private String post_content;
    /**
     * Dates are kept as received text. The bean does no date parsing or checks.
     */
    private String post_date;
    private String update_source_time;
    private String smeta;
    /**
     * view_count is text, so any arithmetic on it needs parsing first.
     */
    private String view_count;
    private String user_login_name;
    private String user_pic_url;

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getObject_id() {
        return object_id;
    }

    public void setObject_id(String object_id) {
        this.object_id = object_id;
    }

    public String getPost_author() {
        return post_author;
    }

    public void setPost_author(String post_author) {
        this.post_author = post_author;
    }

    public String getPost_title() {
        return post_title;
    }

    public void setPost_title(String post_title) {
        this.post_title = post_title;
    }

    public String getPost_content() {
        return post_content;
    }

    public void setPost_content(String post_content) {
        this.post_content = post_content;
    }

    public String getPost_date() {
        return post_date;
    }

    public void setPost_date(String post_date) {
        this.post_date = post_date;
    }

    public String getUpdate_source_time() {
        return update_source_time;
    }

    public void setUpdate_source_time(String update_source_time) {
        this.update_source_time = update_source_time;
    }

    public String getSmeta() {
        return smeta;
    }

    public void setSmeta(String smeta) {
        this.smeta = smeta;
    }

    public String getView_count() {
        return view_count;
    }

    public void setView_count(String view_count) {
        this.view_count = view_count;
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
