/*
 * A bottom-bar tab declared in XML. It inflates an icon and a label into itself and fills them
 * from the bottomTitle and bottomIcon attributes. setActive flips the selected state of both views
 * so that selector drawables and colors show the active look.
 */
package com.pellevia.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellevia.android.R;

public class BottomButton extends RelativeLayout {

    private ImageView mTitleIcon;

    private TextView mTitleView;

    public BottomButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(attrs);
    }

    private void init(AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.main_bottom_button, this);
        mTitleView = (TextView) findViewById(R.id.main_bar_bottom_text);
        mTitleIcon = (ImageView) findViewById(R.id.main_bar_bottom_icon);

        // The TypedArray is read once and recycled at the end of init, after both attributes have
        // been read.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.BottomButton);

        String title = typedArray.getString(R.styleable.BottomButton_bottomTitle);
        // Falls back to -1 when bottomIcon is not set in XML.
        int iconId = typedArray.getResourceId(R.styleable.BottomButton_bottomIcon,-1);

        mTitleView.setText(title);
        mTitleIcon.setBackgroundResource(iconId);

        typedArray.recycle();
    }

    public void setActive(boolean flag){
        // Both children switch together so the icon and the text never show different states.
        mTitleIcon.setSelected(flag);
        mTitleView.setSelected(flag);
    }
}
