/*
 * Adds no fields. NewsWebActivity reads its tid to build the article URL.
 */
package com.pelvano.weipillow.bean;

/**
 * 新闻文章, 字段与晚安吧帖子相同
 */
public class NewsData extends NightBarPostData {

    private static final long serialVersionUID = 1L;
}
