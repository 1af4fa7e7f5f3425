/*
 * Builds a shared title bar (back, title, menu image or text, two tabs) and puts the subclass's
 * content view under it. onCreate inflates the frame, makes back call finish and points both tab
 * views at whatever tab listener is set later, then calls initContentView last. So a subclass can
 * already use setScreenTitle or setMenu, or replace the back listener, from inside it. Tab taps
 * are dropped until setOnMainTabChangeListener is called, and setCurrentTab only changes the
 * selected state, so the subclass keeps listener and selection in step.
 */
package com.pellevia.android;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A title bar (back, title, menu icon or text, optional two-tab header) above the view that the
 * subclass returns from initContentView.
 */
public abstract class BaseTitleActivity extends BaseActivity {

    public interface OnMainTabChangeListener {
        void onTabChange(int tab);
    }

    protected View mBackView;
    private TextView mTitleView;
    private ImageView mMenuView;
    private View[] mTabs;
    private OnMainTabChangeListener mTabListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_title);
        mTitleView = findViewById(R.id.title_text);
        mMenuView = findViewById(R.id.title_menu);
        // Set before initContentView, which may replace this listener.
        mBackView = findViewById(R.id.title_back);
        mBackView.setOnClickListener(v -> finish());
        // The array order defines the tab numbers: index 0 is title_tab_0 and index 1 is
        // title_tab_1, and both the click listener and setCurrentTab use these indices.
        mTabs = new View[]{findViewById(R.id.title_tab_0), findViewById(R.id.title_tab_1)};
        for (int i = 0; i < mTabs.length; i++) {
            // Copies the loop index into a final local so each lambda reports its own tab number.
            final int tab = i;
            mTabs[i].setOnClickListener(v -> {
                if (mTabListener != null) {
                    mTabListener.onTabChange(tab);
                }
            });
        }
        ((FrameLayout) findViewById(R.id.title_content)).addView(initContentView());
    }

    protected abstract View initContentView();

    public void setScreenTitle(String title) {
        mTitleView.setText(title);
    }

    public void setMenu(int resId) {
        mMenuView.setImageResource(resId);
        mMenuView.setVisibility(View.VISIBLE);
    }

    public View getMenu() {
        return mMenuView;
    }

    /**
     * Each call makes the text menu visible, so calling this is also how a subclass shows it.
     */
    public TextView getMenuTextView() {
        TextView menuText = findViewById(R.id.title_menu_text);
        menuText.setVisibility(View.VISIBLE);
        return menuText;
    }

    public void showTabContainer() {
        findViewById(R.id.title_tab_container).setVisibility(View.VISIBLE);
    }

    /**
     * Selects the tab whose index equals tab and deselects the other; a value outside 0..1 leaves
     * both unselected, and the listener is not called.
     */
    public void setCurrentTab(int tab) {
        for (int i = 0; i < mTabs.length; i++) {
            mTabs[i].setSelected(i == tab);
        }
    }

    public void setOnMainTabChangeListener(OnMainTabChangeListener listener) {
        mTabListener = listener;
    }
}
