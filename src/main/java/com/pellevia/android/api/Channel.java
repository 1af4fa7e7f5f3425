/*
 * Parses a channel page response into slideshow entries and news items. parser reads the info
 * object and takes slideshow.content when it is present. It then takes news from
 * info.newslist.content or else info.content, converting each element through
 * SlideShow.parserObject and News.parserObject.
 */
package com.pellevia.android.api;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Channel extends BaseBean implements Serializable {
    public ArrayList<SlideShow> slideShows = new ArrayList<>();

    public ArrayList<News> newses = new ArrayList<>();

    /**
     * Results are appended, so calling parser twice on one instance duplicates entries.
     */
    @Override
    public boolean parser(String data) {
        boolean isSuccess = false;
        JSONObject object = null;
        try {
            object = new JSONObject(data);
            JSONObject infoObject = object.optJSONObject("info");
            JSONObject slideShowObject = infoObject.optJSONObject("slideshow");
            // A missing slideshow block is allowed and leaves slideShows empty.
            if (slideShowObject != null) {
                JSONArray slideshowArray = slideShowObject.optJSONArray("content");
                if (slideshowArray != null) {
                    for (int i = 0; i < slideshowArray.length(); i++) {
                        SlideShow slideShow = SlideShow.parserObject(slideshowArray.getJSONObject(i));
                        slideShows.add(slideShow);
                    }
                }
            }

            JSONArray newsArray = null;
            // newslist is checked first; if both keys exist, the top-level content array is
            // ignored.
            if (infoObject.has("newslist")) {
                JSONObject newsArrayObj = infoObject.optJSONObject("newslist");
                newsArray = newsArrayObj.getJSONArray("content");
            } else if (infoObject.has("content")) {
                newsArray = infoObject.getJSONArray("content");
            }

            for (int i = 0; i < newsArray.length(); i++) {
                News news = News.parserObject(newsArray.getJSONObject(i));
                newses.add(news);
            }

            // Reached only when no JSONException was thrown; a JSON error leaves isSuccess false
            // but keeps any items already added.
            isSuccess = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return isSuccess;
    }
}
