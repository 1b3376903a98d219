/*
 * Holds every server endpoint the app calls, as interface fields, which Java makes implicitly
 * public static final strings. Most are the same index.php script with an action in the "a"
 * parameter. Category ids, page limits, a post_id and a user_id are fixed inside some strings, so
 * changing them means editing the constant. Strings ending in "uid=" or "tid=" need the caller to
 * append the id. The two upload paths are directories that a file name is appended to. Callers
 * pass these to HttpUtil, sometimes adding RequestParams for further query values.
 */
package com.pelvano.weipillow.global;

/**
 * 封装一些常用值
 */
public interface ConstantValues {
    // 头像
    String DOWNLOAD_URL = "http://api.nightpost.example/data/upload/";
    /**
     * Base directory for head images; a file name must be appended to form a full address.
     */
    String HEAD_URL = "http://api.nightpost.example/data/user_head_img/";

    // 尝试登陆
    String LOGIN_URL = "http://api.nightpost.example/index.php?m=list&a=doLogin";

    // 注册
    String REGIST_URL = "http://api.nightpost.example/index.php?m=list&a=register";

    // 头条数据
    String TOP_NEWS_URL = "http://api.nightpost.example/index.php?m=list&a=dayPosts&cid=15";

    // 每日精选
    String SELECT_URL = "http://api.nightpost.example/index.php?m=list&a=dayPosts&cid=19";

    // 最热天下
    String MOST_WORLD_URL = "http://api.nightpost.example/index.php?m=list&a=dayPosts&cid=20";

    // 我的助眠专辑
    String PICTURE_URL = "http://api.nightpost.example/index.php?m=list&a=posts&cid=16&count=2";
    /**
     * The limit value is part of the constant, so a page-size change means editing this string.
     */
    String VIDEO_URL = "http://api.nightpost.example/index.php?m=list&a=posts&cid=17&limit=5";
    /**
     * As with the video URL, the limit is fixed in the string.
     */
    String RADIO_URL = "http://api.nightpost.example/index.php?m=list&a=posts&cid=18&limit=3";

    // 睡眠管理需要的
    String SLEEP_RECORD_URL = "http://api.nightpost.example/index.php?m=list&a=statTime&user_id=1";
    /**
     * Unlike the record URL above, which fixes user_id in the string, this one carries no user
     * parameter, so any user or log data has to be added by the caller.
     */
    String SLEEP_AMUSE_URL = "http://api.nightpost.example/index.php?m=list&a=statLog";

    // 夜之生活
    String NIGHTBAR_MAIN_URL = "http://api.nightpost.example/index.php?m=list&a=goodnightMainPage&type=mainpage";

    // 夜之生活更多
    String NIGHTBAR_MAIN_URL_MORE = "http://api.nightpost.example/index.php?m=list&a=queryGoodnightPosts&cid=26";

    // 夜之生活-发帖
    String SEND_POST_URL = "http://api.nightpost.example/index.php?m=list&a=addGoodnightPost";

    // 楼主动态数据
    String ONLY_SEE_HOST = "http://api.nightpost.example/index.php?m=list&a=singleGoodnightPost";

    // 今日最热
    String TODAY_HOT_URL = "http://api.nightpost.example/index.php?m=list&a=singleGoodnightPost&post_id=633";

    // 提交评论
    String SEND_COMMENT_URL = "http://api.nightpost.example/index.php?m=list&a=addGoodnightComment";

    // 夜之生活根据帖子id查看所有的评论
    String POST_DETAIL_URL = "http://api.nightpost.example/index.php?m=list&a=singleGoodnightPost";

    // 上传头像图片的url
    String UPLOAD_IMAGE_URL = "http://api.nightpost.example/index.php?m=list&a=uploadImg";

    // 夜之生活添加评论URL
    String NIGHTBAR_COMMENT_URL = "http://api.nightpost.example/index.php?m=list&a=addGoodnightComment";

    // 夜之生活回复的接口
    String QUERY_COMMENT_DETAIL_URL = "http://api.nightpost.example/index.php?m=list&a=querySubComments";

    // 是否禁睡时间
    String IS_DAY_NIGHT_URL = "http://api.nightpost.example/index.php?m=list&a=getForbiddenTime";

    // 通知的url
    String NOTIFY_URL = "http://api.nightpost.example/index.php?m=list&a=queryMessageByUid&uid=";

    // 有没有更新消息的url
    String HAS_UNREAD_MSG_URL = "http://api.nightpost.example/index.php?m=list&a=userHasUnreadMessage&uid=";

    // 文章详情网址
    String ARTICLE_DETAIL_URL = "http://api.nightpost.example/index.php?m=list&a=postDetail&tid=";

    // 提交文章评论
    String SEND_ARTICLE_COMMENT_URL = "http://api.nightpost.example/index.php?m=list&a=addComments";

    // 文章点赞
    String ARTICLE_PRAISE_URL = "http://api.nightpost.example/index.php?m=list&a=updatePostLikeCount";

    // 昼夜排行榜
    String IN_NIGHTBAR_URL = "http://api.nightpost.example/index.php?m=list&a=queryGoodnightPosts&cid=26";

    // 文章详情浏览数
    String UPDATE_POSTVIEW_COUNT = "http://api.nightpost.example/index.php?m=list&a=updatePostViewCount";

    // 查看是否已关注主帖用户的网址
    String HAS_FOCUS_URL = "http://api.nightpost.example/index.php?m=list&a=hasFollow";

    // 发送关注主帖用户的网址
    String ADD_FOCUS_URL = "http://api.nightpost.example/index.php?m=list&a=addFollow";

    // 发送取消关注主帖用户的网址
    String CANCEL_FOCUS_URL = "http://api.nightpost.example/index.php?m=list&a=cancelFollow";

    // 关注列表的网址
    String FOLLOWS_URL = "http://api.nightpost.example/index.php?m=list&a=follows";

}
