package com.pelvano.weipillow.bean;

/**
 * 电台文章, 字段与晚安吧帖子相同
 */
public class RadioData extends NightBarPostData {

    private static final long serialVersionUID = 1L;
}
