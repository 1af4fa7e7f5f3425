/*
 * A tab header with a text label, an underline shown only while active, and an optional add
 * button. init inflates top_menu_layout and caches its four views, which setActive, showMenuAdd
 * and setLocationStyle then restyle. The margin methods cast layout params to
 * RelativeLayout.LayoutParams, so the line view and the text container must sit inside a
 * RelativeLayout in that layout.
 */
package com.pellevia.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellevia.android.MyApplication;
import com.pellevia.android.R;
import com.pellevia.android.utils.DensityUtil;

public class TopMenu extends LinearLayout {

    private TextView mMenuText = null;
    private View mLineView = null;
    private TextView mMenuAdd = null;
    private LinearLayout mTextContainer = null;

    public TopMenu(Context context) {
        super(context);
        init(context);
    }

    public TopMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context){
        LayoutInflater.from(context).inflate(R.layout.top_menu_layout, this);
        // These lookups must run before any setter, since every setter uses the cached views.
        mMenuText = findViewById(R.id.top_menu_text);
        mLineView = findViewById(R.id.top_menu_line);
        mMenuAdd = findViewById(R.id.top_menu_add);
        mTextContainer = findViewById(R.id.top_menu_text_container);
    }

    public void setMenuText(String text){
        mMenuText.setText(text);
    }

    /**
     * Shows the add button and sends its clicks to clickListener. It also sets the underline's top
     * margin to 5dp and right margin to 10dp, converted to pixels for the screen density.
     */
    public void showMenuAdd(View.OnClickListener clickListener){
        mMenuAdd.setVisibility(VISIBLE);
        mMenuAdd.setOnClickListener(clickListener);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLineView.getLayoutParams();
        layoutParams.setMargins(0, DensityUtil.dip2px(MyApplication.sContext,5f),DensityUtil.dip2px(MyApplication.sContext,10f),0);
        mLineView.setLayoutParams(layoutParams);
    }

    public void setLocationStyle(){
        // Gives the text container 8dp left and right margins and a 12dp top margin, each
        // converted to pixels through DensityUtil.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTextContainer.getLayoutParams();
        layoutParams.setMargins(DensityUtil.dip2px(MyApplication.sContext,8f),DensityUtil.dip2px(MyApplication.sContext,12f),DensityUtil.dip2px(MyApplication.sContext,8f),0);
        mTextContainer.setLayoutParams(layoutParams);
    }

    public void setActive(boolean flag){
        mMenuText.setSelected(flag);
        if(flag){
            mLineView.setVisibility(VISIBLE);
        }else{
            // INVISIBLE keeps the underline's space in the layout, so the header height does not
            // change when the tab switches state.
            mLineView.setVisibility(INVISIBLE);
        }
    }
}
