package com.pelvano.weipillow.bean;

/**
 * 视频文章, 字段与晚安吧帖子相同
 */
public class VideoData extends NightBarPostData {

    private static final long serialVersionUID = 1L;
}
