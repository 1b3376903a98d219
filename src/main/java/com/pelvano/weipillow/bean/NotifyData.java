/*
 * Plain bean for one notification entry tied to a post. It is not Serializable, and every field is
 * a String, flags and positions included, so no value is checked or converted here.
 */
package com.pelvano.weipillow.bean;

public class NotifyData {

    private String from_username;
    private String comment_detail;
    private String parent_comment;
    /**
     * is_read is a String, so tests on it must compare text, not a boolean.
     */
    private String is_read;
    private String message_type;
    private String post_title;
    private String post_id;
    /**
     * position is text too and needs parsing before it can be used as an index.
     */
    private String position;

    public String getFrom_username() {
        return from_username;
    }

    public void setFrom_username(String from_username) {
        this.from_username = from_username;
    }

    public String getComment_detail() {
        return comment_detail;
    }

    public void setComment_detail(String comment_detail) {
        this.comment_detail = comment_detail;
    }

    public String getParent_comment() {
        return parent_comment;
    }

    public void setParent_comment(String parent_comment) {
        this.parent_comment = parent_comment;
    }

    public String getIs_read() {
        return is_read;
    }

    public void setIs_read(String is_read) {
        this.is_read = is_read;
    }

    public String getMessage_type() {
        return message_type;
    }

    public void setMessage_type(String message_type) {
        this.message_type = message_type;
    }

    public String getPost_title() {
        return post_title;
    }

    public void setPost_title(String post_title) {
        this.post_title = post_title;
    }

    public String getPost_id() {
        return post_id;
    }

    public void setPost_id(String post_id) {
        this.post_id = post_id;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }
}
