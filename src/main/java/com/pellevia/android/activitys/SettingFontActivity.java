/*
 * Shows a font-size setting with a live preview. A four-step seek bar, from small to extra large,
 * starts at FontUtils.getFont(). Each touch passes the step index to FontUtils.setFontSize, and
 * update() then resizes the preview title and body.
 */
package com.pellevia.android.activitys;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pellevia.android.BaseTitleActivity;
import com.pellevia.android.R;
import com.pellevia.android.utils.FontUtils;
import com.pellevia.android.utils.SharedPrefUtils;
import com.pellevia.android.views.CustomSeekBar;
import com.pellevia.android.views.CustomSeekBar.ResponseOnTouch;

import java.util.ArrayList;

/**
 * 字体设置
 */
public class SettingFontActivity extends BaseTitleActivity {

    private TextView title;
    private TextView desc;
    private TextView content;
    private CustomSeekBar customSeekBar;
    /**
     * Runs on each touch of the seek bar and passes the touched index on unchanged.
     */
    private ResponseOnTouch responseOnTouch = new ResponseOnTouch() {
        @Override
        public void onTouchResponse(int i) {
            FontUtils.setFontSize(i);
            update();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenTitle("设置字体");
    }

    @Override
    protected View initContentView() {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_font_layout, null);
        this.title = (TextView) view.findViewById(R.id.font_title);
        this.desc = (TextView) view.findViewById(R.id.font_desc);
        this.content = (TextView) view.findViewById(R.id.font_content);

        customSeekBar = (CustomSeekBar)view.findViewById(R.id.font_seek_bar);
        customSeekBar.setResponseOnTouch(responseOnTouch);

        // Four labels, one for each index from 0 to 3 that update handles.
        ArrayList<String> data = new ArrayList<String>();
            data.add("小");
            data.add("标准");
            data.add("大");
            data.add("特大");
        customSeekBar.initData(data);
        customSeekBar.setProgress(FontUtils.getFont());

        update();

        return view;
    }

    public void update() {
        // Reads the stored "textsize" index, which defaults to 1. Each step adds 4 dip, and the
        // title stays 4 dip above the body; for example, index 2 gives a 24 dip title and a 20 dip
        // body. An index outside 0 to 3 leaves the sizes unchanged.
        int index = SharedPrefUtils.getInt("textsize", 1);
        if (index == 0) {
            title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        } else if (index == 1) {
            title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        } else if (index == 2) {
            title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
            content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        } else if (index == 3) {
            title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
            content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
        }
    }

}
