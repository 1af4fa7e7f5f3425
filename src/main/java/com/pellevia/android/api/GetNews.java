/*
 * Container for home page data: article list, carousel banners and topic entries, each entry a
 * plain field holder.
 */
package com.pellevia.android.api;

import java.util.ArrayList;

public class GetNews {

    public ArrayList<Article> listData = new ArrayList<>();
    //首页轮播图列表
    public ArrayList<Banner> indexPictures = new ArrayList<>();
    //首页专题新闻列表
    public ArrayList<Topic> topics = new ArrayList<>();

    /**
     * Banner and Topic are inner, non-static classes, so creating one needs an enclosing GetNews
     * instance.
     */
    public final class Banner {
        //加载图片url
        public String picUrl;
        //图片标题
        public String picTitle;
        //跳转新闻Id
        public int newsId;

    }

    public final class Topic {
        //专题图片
        public String topicPicture;
        //专题名称
        public String topicName;
        //专题id
        public int topicId;
    }
}
