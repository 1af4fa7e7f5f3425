/*
 * Shows a location screen whose tabs are built at runtime from the static CityList.sCitylist. Each
 * list entry gets one TopMenu and one ContentFragment. The active tab's cid is copied into cityid.
 * Tapping the title-bar menu text either asks Api for that city's status (when logged in) or shows
 * a login dialog. onUpdate then turns the status response into a toast, a dialog or a jump to
 * OpinionCityActivity, depending on focusStatus. Login state is read from shared preferences at
 * start and set to true when LoginActivity returns result 1 for request 123.
 */
package com.pellevia.android.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pellevia.android.BaseTitleActivity;
import com.pellevia.android.R;
import com.pellevia.android.api.Api;
import com.pellevia.android.api.Menus;
import com.pellevia.android.api.ZhuanbaoCity;
import com.pellevia.android.db.CityList;
import com.pellevia.android.fragments.ContentFragment;
import com.pellevia.android.utils.SharedPrefUtils;
import com.pellevia.android.views.TopMenu;
import com.pellevia.android.views.WeatherView;
import com.pellevia.android.widget.CommonDialog;

import java.util.ArrayList;

public class CategoryLocationActivity extends BaseTitleActivity {

    protected WeatherView weatherView;
    protected ArrayList<TopMenu> mMenuList = new ArrayList<TopMenu>();
    protected ViewPager mViewPager = null;
    public ArrayList<ContentFragment> fragments = new ArrayList<ContentFragment>();

    private Menus menusInfo;
    private LinearLayout mMenuContainer;
    private String pid;
    private String cid;
    private MyFragmentAdapter myFragmentAdapter = null;
    /**
     * The cid of the active tab, read by the title-bar click.
     */
    private String cityid;
    private CommonDialog warnDialog;
    private boolean isLogin = false;
    private CommonDialog loginAlertDialog;//登录弹窗

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = this.getIntent().getStringExtra("pname");
        setScreenTitle(title);
        pid = this.getIntent().getStringExtra("pid");
        // cityid starts as the intent's cid and is overwritten each time updateMenuActiveState
        // runs.
        this.cityid = this.cid = this.getIntent().getStringExtra("cid");


        //判断是否登录
        String userId = SharedPrefUtils.getString("login_username", "");
        // Any non-empty stored username counts as logged in.
        if (!TextUtils.isEmpty(userId)) {
            isLogin = true;
        }

        // The listener reads isLogin and cityid when the click happens, not when it is registered,
        // so later tab changes and logins are seen.
        getMenuTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //先判断是否登录
                if (isLogin) {
                    // cityid must be a decimal integer string, otherwise parseInt throws.
                    Api.getCityStatus(Integer.parseInt(cityid), ZhuanbaoCity.class, mApiHandler, "onUpdate");
                } else {
                    // loginAlertDialog is assigned further down in onCreate, which finishes before
                    // any click can arrive.
                    loginAlertDialog.show();
                }


            }
        });
        // Runs synchronously from the static list; no network request is made for the tabs.
        onApiChannelMenusUpdate();

        loginAlertDialog = new CommonDialog(this);
        loginAlertDialog.setTitle("请登录后查看，是否登录?")
                .setCancleBtn("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        loginAlertDialog.dismiss();
                    }
                })
                .setOkBtn("登录", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loginAlertDialog.dismiss();
                        // Request code 123 is the one onActivityResult checks.
                        CategoryLocationActivity.this.startActivityForResult(new Intent(CategoryLocationActivity.this, LoginActivity.class), 123);
                    }
                });

    }

    @Override
    protected View initContentView() {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_category_location, null);
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        mMenuContainer = (LinearLayout) view.findViewById(R.id.main_fragment_sub_menu_container);
        mMenuContainer.setVisibility(View.GONE);
        mViewPager.addOnPageChangeListener(onPageChangeListener);
        // Keeps up to 40 pages on each side alive, so city lists up to that size never have their
        // fragments torn down when the user switches tabs.
        mViewPager.setOffscreenPageLimit(40);
        // Kept in a field so that onApiChannelMenusUpdate can notify it after it fills the
        // fragments.
        myFragmentAdapter = new MyFragmentAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(myFragmentAdapter);

        return view;
    }

    /**
     * Creates one tab and one fragment per list entry, keeping mMenuList, fragments and
     * menusInfo.menuList in the same order and length. It appends without clearing anything. The
     * tag step is the index the click listener uses.
     */
    private void initMenus() {
        int count = this.menusInfo.menuList.size();
        int step = 0;
        for (int i = 0; i < count; i++) {
            TopMenu menu = new TopMenu(this.getApplicationContext());
            menu.setOnClickListener(menuOnClickListener);
            menu.setTag(step);
            menu.setLocationStyle();
            mMenuList.add(menu);
            mMenuContainer.addView(menu);
            ContentFragment contentFragment = new ContentFragment();
            fragments.add(contentFragment);

            step++;
        }
    }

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

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            updateMenuActiveState(position);
            fragments.get(position).updateData();
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    private View.OnClickListener menuOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int index = (Integer) view.getTag();
            updateMenuActiveState(index);
            mViewPager.setCurrentItem(index);
        }
    };

    /**
     * Besides the highlight, it stores the active entry's cid in cityid. This depends on mMenuList
     * and menusInfo.menuList matching index for index, which initMenus ensures.
     */
    private void updateMenuActiveState(int activeIndex) {
        for (int i = 0; i < mMenuList.size(); i++) {
            if (activeIndex == i) {
                mMenuList.get(i).setActive(true);
                this.cityid = menusInfo.menuList.get(i).cid;
            } else {
                mMenuList.get(i).setActive(false);
            }
        }
    }

    /**
     * 频道Menu结果回调
     */
    public void onApiChannelMenusUpdate() {

        this.menusInfo = CityList.sCitylist;
        // On an error or an empty list the tabs stay hidden and the pager keeps zero pages.
        if (this.menusInfo.error != 200 || this.menusInfo.menuList.isEmpty()) {
            return;
        }
        initMenus();
        int selectPos = updateMenuTextAndInitFragmentContent();
        mMenuContainer.setVisibility(View.VISIBLE);
        updateMenuActiveState(selectPos);
        // The adapter was attached while fragments was empty, so the pager must learn the new
        // count before setCurrentItem can move to selectPos.
        myFragmentAdapter.notifyDataSetChanged();
        mViewPager.setCurrentItem(selectPos);
        ContentFragment currentFragment = fragments.get(selectPos);
        // Loaded explicitly because setCurrentItem(0) fires no page selection when the pager is
        // already at 0.
        currentFragment.updateData();
    }

    private int updateMenuTextAndInitFragmentContent() {
        // -1 means no entry matched yet. When the intent's cid is absent from the list, the first
        // tab is chosen.
        int selectPos = -1;
        for (int i = 0; i < mMenuList.size(); i++) {
            mMenuList.get(i).setMenuText(menusInfo.menuList.get(i).cname);
            ContentFragment fragment = fragments.get(i);
            fragment.setChannelPageType(menusInfo.menuList.get(i).cid);

            // The selectPos guard makes the first match win. Example: cids A, B, B with intent cid
            // B give 1.
            if (cid.equals(menusInfo.menuList.get(i).cid) && selectPos == -1) {
                selectPos = i;
            }


        }

        // Turns the -1 "no match" value into 0.
        return Math.max(selectPos, 0);
    }

    //专报弹出框
    public void onUpdate(Message msg) {

        // Any arg1 other than 1 drops the response without feedback.
        if (1 != msg.arg1) {
            return;
        }

        // Declared final so the dialog's OK listener below can pass it to startOpinionCity.
        final ZhuanbaoCity sigleCity = (ZhuanbaoCity) msg.obj;

        // A "fail" state shows responseData and skips the focusStatus branches.
        if ("fail".equals(sigleCity.state)) {

            Toast.makeText(CategoryLocationActivity.this, sigleCity.responseData, Toast.LENGTH_LONG).show();
            return;
        }

        // A focusStatus of -1 shows a toast. A value of 2 or 4 shows a dialog whose OK only closes
        // it. A value of 0 shows a dialog whose OK opens OpinionCityActivity. A value of 1 or 3
        // opens OpinionCityActivity at once. Other values do nothing.
        if (sigleCity.focusStatus == -1) {
            Toast.makeText(CategoryLocationActivity.this, sigleCity.tips, Toast.LENGTH_LONG).show();
        } else if (sigleCity.focusStatus == 2 || sigleCity.focusStatus == 4) {
            //提示框
            warnDialog = new CommonDialog(this);
            warnDialog.setTitle(sigleCity.tips)
                    .setHideCancle()
                    .setOkBtn("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            warnDialog.dismiss();

                        }
                    });
            warnDialog.show();

        } else if (sigleCity.focusStatus == 0) {//提示框
            warnDialog = new CommonDialog(this);
            warnDialog.setTitle(sigleCity.tips)
                    .setHideCancle()
                    .setOkBtn("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            warnDialog.dismiss();
                            //跳转页面
                            startOpinionCity(sigleCity);

                        }
                    });
            warnDialog.show();

        } else if (sigleCity.focusStatus == 1 || sigleCity.focusStatus == 3) {
            //跳转页面
            startOpinionCity(sigleCity);
        }
    }

    private void startOpinionCity(ZhuanbaoCity city) {
        Intent intent = new Intent(this, OpinionCityActivity.class);
        // The city object travels as an extra, so ZhuanbaoCity must be Serializable or Parcelable
        // for this putExtra overload.
        intent.putExtra("cityInfo", city);
        startActivity(intent);
    }

    private void startOpinionZhuanbao() {
        Intent intent = new Intent(this, OpinionActivity.class);
        intent.putExtra("pos", 1);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Only request 123 with result 1 changes state. Other results leave isLogin as it was.
        if (requestCode == 123) {
            if (resultCode == 1) {
                Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
                isLogin = true;
            }
        }

    }
}
