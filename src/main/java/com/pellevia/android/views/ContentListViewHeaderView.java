/*
 * A list header that holds an auto-looping image banner of news slides; tapping a slide opens
 * DetailsActivity with that slide's newsId. The constructor and updateData fill the parallel
 * images and texts lists from the Banner items. The banner's adapter and click handler both work
 * from the slideShows field, so the three lists stay aligned by index. The context must be an
 * Activity, because it is cast and then used to start the detail screen.
 */
package com.pellevia.android.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.pellevia.android.R;
import com.pellevia.android.activitys.DetailsActivity;
import com.pellevia.android.adapters.ImageAdapter;
import com.pellevia.android.api.GetNews;
import com.youth.banner.Banner;
import com.youth.banner.config.IndicatorConfig;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.util.BannerUtils;

import java.util.ArrayList;

public class ContentListViewHeaderView extends LinearLayout {

    private Banner banner;

    private ArrayList<GetNews.Banner> slideShows = null;

    private ArrayList<String> images = new ArrayList<>();

    private ArrayList<String> texts = new ArrayList<>();

    private Activity activity;

    /**
     * Casting context to Activity throws ClassCastException for any other context. slideShows must
     * not be null, because its size is read.
     */
    public ContentListViewHeaderView(Context context, ArrayList<GetNews.Banner> slideShows) {
        super(context);
        activity = (Activity) context;
        this.slideShows = slideShows;
        // Index i in images and texts matches index i in slideShows.
        for(int i=0; i<this.slideShows.size(); i++){
            images.add(this.slideShows.get(i).picUrl);
            texts.add(this.slideShows.get(i).picTitle);
        }
        init();
    }

    /**
     * Replaces the list the banner shows and the click handler indexes into, and rebuilds images
     * and texts in the same order.
     */
    public void updateData(ArrayList<GetNews.Banner> slideShows){
        this.slideShows = slideShows;
        images.clear();
        texts.clear();
        for(int i=0; i<this.slideShows.size(); i++){
            images.add(this.slideShows.get(i).picUrl);
            texts.add(this.slideShows.get(i).picTitle);
        }
        // The banner gets the same list as slideShows, so click positions line up with the new
        // data.
        banner.setDatas(slideShows);
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.content_listview_header, this);
        banner = findViewById(R.id.banner);
        // The adapter starts with the constructor's list; later lists reach the banner through
        // setDatas.
        banner.setAdapter(new ImageAdapter(slideShows, getContext()));
        banner.setIndicator(new CircleIndicator(getContext()));
        banner.setIndicatorSelectedColorRes(R.color.banner_select);
        banner.setIndicatorNormalColorRes(R.color.banner_normal);
        banner.setIndicatorGravity(IndicatorConfig.Direction.LEFT);
        banner.setIndicatorSpace(BannerUtils.dp2px(6));
        banner.setIndicatorMargins(new IndicatorConfig.Margins(BannerUtils.dp2px(6)));
        banner.setIndicatorWidth(15, 15);
        // Indicator spacing and margins are 6dp, and auto-loop moves to the next slide every 3500
        // ms.
        banner.isAutoLoop(true);
        banner.setLoopTime(3500);
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(Object data, int position) {
                Intent intent = new Intent(activity, DetailsActivity.class);
                // The field slideShows is read at click time, so after updateData a position
                // indexes the new list.
                intent.putExtra("newsid", slideShows.get(position).newsId);
                activity.startActivity(intent);
            }

            public void onBannerChanged(int position) {
            }
        });
        // Starts looping only after the adapter, indicator and listener are in place.
        banner.start();
    }
}
