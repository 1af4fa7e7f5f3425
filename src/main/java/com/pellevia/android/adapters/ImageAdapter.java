/*
 * Supplies banner slides, each a picture with a caption, to the Banner carousel. onCreateHolder
 * inflates one slide view and wraps it in a holder, and onBindView fills that holder from a
 * GetNews.Banner item.
 */
package com.pellevia.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pellevia.android.R;
import com.pellevia.android.api.GetNews;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

public class ImageAdapter extends BannerAdapter<GetNews.Banner, ImageAdapter.BannerViewHolder>{

    private Context context;

    public ImageAdapter(List<GetNews.Banner> datas, Context context) {
        super(datas);
        this.context = context;
    }

    @Override
    public ImageAdapter.BannerViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.banner_image_title, null);
        // Inflating with a null parent drops the layout's own size parameters, so the slide is
        // explicitly set to fill the banner.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new ImageAdapter.BannerViewHolder(view);
    }

    @Override
    public void onBindView(ImageAdapter.BannerViewHolder holder, GetNews.Banner data, int position, int size) {
        Glide.with(context).load(data.picUrl).into(holder.imageView);
        holder.title.setText(data.picTitle);
    }


    /**
     * Holds the image and caption views, looked up once for each created slide.
     */
    class BannerViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView title;

        public BannerViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.image);
            title = itemView.findViewById(R.id.bannerTitle);
        }
    }
}
