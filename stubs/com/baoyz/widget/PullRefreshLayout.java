// Stand-in for com.baoyz.widget.PullRefreshLayout (baoyz PullRefreshLayout, not served by any registry):
// androidx SwipeRefreshLayout under the old name; refresh styles are not drawn.
package com.baoyz.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class PullRefreshLayout extends SwipeRefreshLayout {

    public static final int STYLE_WATER_DROP = 1;

    public PullRefreshLayout(Context context) {
        super(context);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Only SwipeRefreshLayout's own spinner is shown. */
    public void setRefreshStyle(int type) {
    }

    /** Passed to SwipeRefreshLayout.setOnRefreshListener as it is. */
    public static interface OnRefreshListener extends SwipeRefreshLayout.OnRefreshListener {
        void onRefresh();
    }
}
