/*
 * Shows a channel's sub-categories as up to four tabs over a ViewPager of ContentFragments.
 * initContentView binds the TopMenu tabs already in the layout and creates one fragment per tab.
 * onCreate asks Api for the channel's menus. onApiChannelMenusUpdate then labels the tabs, gives
 * each fragment its channel type, hides unused tabs and selects the tab whose cid matches the
 * intent's. Tab clicks and page swipes both go through updateMenuActiveState, so the highlighted
 * tab always follows the visible page.
 */
package com.pellevia.android.activitys;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pellevia.android.BaseTitleActivity;
import com.pellevia.android.R;
import com.pellevia.android.api.Api;
import com.pellevia.android.api.Menus;
import com.pellevia.android.fragments.ContentFragment;
import com.pellevia.android.views.TopMenu;
import com.pellevia.android.views.WeatherView;

import java.util.ArrayList;

public class CategoryActivity extends BaseTitleActivity
{
    /**
     * The callback loop visits exactly this many positions and indexes mMenuList at each one, so
     * the layout container must hold at least four TopMenu children.
     */
    private static final int MAX_MENU_COUNT = 4;

    protected WeatherView weatherView;
    protected ArrayList<TopMenu> mMenuList = new ArrayList<TopMenu>();
    protected ViewPager mViewPager = null;
    public ArrayList<ContentFragment> fragments = new ArrayList<ContentFragment>();

    private Menus menusInfo;
    private LinearLayout mMenuContainer;
    private String pid;
    private String cid;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        String title = this.getIntent().getStringExtra("pname");
        setScreenTitle(title);
        pid = this.getIntent().getStringExtra("pid");
        cid = this.getIntent().getStringExtra("cid");
        // The menus are requested with mypid. A pid of "10" asks for "21" instead, while the pid
        // field keeps the intent's value. The pid extra must be present for the equals call.
        String mypid = pid;
        if (pid.equals("10")) {
            mypid = "21";
        }
        // The last argument is the name of the callback method below that receives the result
        // through mApiHandler, so the two must be renamed together.
        Api.getChannelMenus(mypid, Menus.class, mApiHandler, "onApiChannelMenusUpdate");
    }

    @Override
    protected View initContentView()
    {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_category, null);
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        mMenuContainer = (LinearLayout) view.findViewById(R.id.main_fragment_sub_menu_container);
        // The tabs stay hidden until a successful menu response makes them visible. Failed
        // responses leave them hidden.
        mMenuContainer.setVisibility(View.GONE);
        initMenus();
        mViewPager.addOnPageChangeListener(onPageChangeListener);
        // Ten pages on each side is more than the four tabs, so no fragment is destroyed when the
        // user moves between tabs.
        mViewPager.setOffscreenPageLimit(10);
        mViewPager.setAdapter(new MyFragmentAdapter(getSupportFragmentManager()));

        return view;
    }

    /**
     * Casts every child of the container to TopMenu and builds two parallel lists, mMenuList and
     * fragments. The tag step equals i, the tab's index, and the click listener later reads it
     * back as the page number.
     */
    private void initMenus() {
        int count = mMenuContainer.getChildCount();
        int step = 0;
        for (int i = 0; i < count; i++) {
            TopMenu menu = (TopMenu) mMenuContainer.getChildAt(i);
            menu.setOnClickListener(menuOnClickListener);
            menu.setTag(step);
            mMenuList.add(menu);
            ContentFragment contentFragment = new ContentFragment();
            fragments.add(contentFragment);

            step++;
        }
    }

    /**
     * Pages come straight from the fragments list, so the page count equals the tab count set in
     * initMenus.
     */
    class MyFragmentAdapter extends FragmentPagerAdapter {

        public MyFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

    }

    /**
     * A swipe goes through this listener: it moves the highlight to the new page and reloads that
     * page's fragment.
     */
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener()
    {

        @Override
        public void onPageSelected(int position)
        {
            updateMenuActiveState(position);
            fragments.get(position).updateData();
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2)
        {
        }

        @Override
        public void onPageScrollStateChanged(int arg0)
        {
        }
    };

    private View.OnClickListener menuOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag holds the index from initMenus. When the index differs from the current
            // page, setCurrentItem also fires onPageSelected, which reloads the fragment.
            int index = (Integer) view.getTag();
            updateMenuActiveState(index);
            mViewPager.setCurrentItem(index);
        }
    };

    /**
     * Exactly one tab ends up active. An index outside 0..size-1 leaves every tab inactive.
     */
    private void updateMenuActiveState(int activeIndex) {
        for (int i = 0; i < mMenuList.size(); i++) {
            if (activeIndex == i) {
                mMenuList.get(i).setActive(true);
            } else {
                mMenuList.get(i).setActive(false);
            }
        }
    }

    /**
     * 频道Menu结果回调
     * @param msg
     */
    public void onApiChannelMenusUpdate(Message msg) {
        // Any arg1 other than API_OK leaves the tabs as they were in the layout.
        if (msg.arg1 != Api.API_OK) {
            return;
        }
        menusInfo = (Menus) msg.obj;
        // Only error 200 continues. Any other value leaves the layout tabs hidden.
        if (menusInfo.error != 200) {
            return;
        }
        // Labels and channel types are set before the selection, so the updateData call below
        // loads the matching channel.
        int selectPos = updateMenuTextAndInitFragmentContent();
        mMenuContainer.setVisibility(View.VISIBLE);
        updateMenuActiveState(selectPos);
        mViewPager.setCurrentItem(selectPos);
        ContentFragment currentFragment = fragments.get(selectPos);
        // Called directly because setCurrentItem(0) on a pager already at 0 fires no
        // onPageSelected, so the first page would otherwise never load.
        currentFragment.updateData();
    }

    /**
     * Example: three menu entries whose third cid equals the intent cid give tabs 0-2 labels, hide
     * tab 3 and return 2. Entries past the fourth are ignored. With duplicate cids the last match
     * wins, and with no match the result is 0.
     */
    private int updateMenuTextAndInitFragmentContent()
    {
        int selectPos = 0;
        for (int i = 0; i < MAX_MENU_COUNT; i++)
        {
            if (i < menusInfo.menuList.size())
            {
                mMenuList.get(i).setMenuText(menusInfo.menuList.get(i).cname);
                ContentFragment fragment = fragments.get(i);
                fragment.setChannelPageType(menusInfo.menuList.get(i).cid);

                if (cid.equals(menusInfo.menuList.get(i).cid))
                {
                    selectPos =i;
                }

            } else
            {
                mMenuList.get(i).setVisibility(View.GONE);
            }

        }

        return selectPos;
    }

}
