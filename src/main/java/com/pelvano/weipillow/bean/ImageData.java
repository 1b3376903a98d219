/*
 * Adds no fields: image articles get their own type over the shared post fields.
 */
package com.pelvano.weipillow.bean;

/**
 * 图集文章, 字段与晚安吧帖子相同
 */
public class ImageData extends NightBarPostData {

    private static final long serialVersionUID = 1L;
}
