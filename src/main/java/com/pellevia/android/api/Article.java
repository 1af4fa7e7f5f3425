/*
 * Plain data holder for a news article: titles, picture URLs, ids, link, favourite state, author
 * and body text, plus randomList of related articles of the same type.
 */
package com.pellevia.android.api;

import java.util.ArrayList;

public class Article {
    public String title;
    public String pretitle;
    public String[] pictureList;
    //newsId：稿件id
    public int newsId;
    public int channelId;
    public int favId;
    public String newsLink;
    public int type = 0;
    public String originName;
    //date：发稿的时间戳
    public int displayDate;
    public int favNum;
    public int favFlag;
    public ArrayList<Article> randomList = new ArrayList<>();
    public String shareImage;

    public String author;
    public String editor;
    public String summary;
    public String content;
}
