/*
 * Presents three tabbed content pages in a ViewPager, with a row of TopMenu views from the layout
 * serving as the tabs. initContentView builds the menus and one fragment per menu position, and
 * onCreate then labels the tabs and opens the page passed in the pos extra. A page can be reached
 * by a tab tap, a swipe or the opening jump. Each time, onPageSelected highlights its tab, asks
 * its fragment to load data and appends the index to stack. backToZhuanbao reads stack to return
 * to the page before the latest one.
 */
package com.pellevia.android.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pellevia.android.BaseFragment;
import com.pellevia.android.BaseTitleActivity;
import com.pellevia.android.R;
import com.pellevia.android.fragments.CompanFragment;
import com.pellevia.android.fragments.KuaiBaoFragment;
import com.pellevia.android.fragments.ZhuanBaoFragment;
import com.pellevia.android.views.TopMenu;

import java.util.ArrayList;

public class OpinionActivity extends BaseTitleActivity {

	private static final int MAX_MENU_COUNT = 3;
	protected ArrayList<TopMenu> mMenuList = new ArrayList<TopMenu>();
	protected ViewPager mViewPager = null;
	/**
	 * Indexed by page, and the adapter serves these same instances, so index i here is page i and
	 * also tab i.
	 */
	public ArrayList<BaseFragment> fragments = new ArrayList<>();
	private LinearLayout mMenuContainer;
	 /**
	  * Page indices in the order they were selected, duplicates included; opening on page 0 and
	  * then tapping tab 1 gives [0, 1].
	  */
	 public ArrayList<Integer> stack=new ArrayList<>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);




		setScreenTitle("舆情");
		// Needs at least three menus built by initContentView, or the get calls throw.
		updateMenuTextAndInitFragmentContent();
		Intent intent = getIntent();
		int pos = 0;
		if (intent != null) {
			pos = intent.getIntExtra("pos", 0);
		}
		mViewPager.setCurrentItem(pos);
		// A new pager already sits on page 0, so selecting 0 reports no page change. These steps
		// are therefore done here explicitly; any other page went through onPageSelected.
		if (pos == 0) {
			updateMenuActiveState(pos);
			// The pager adds its fragments on its first layout, so the first load waits for it.
			final int page = pos;
			mViewPager.post(() -> fragments.get(page).updateData());
			stack.add(pos);
		}
	}

	@Override
	protected View initContentView() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.activity_opinion, null);
		mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
		mMenuContainer = (LinearLayout) view
				.findViewById(R.id.main_fragment_sub_menu_container);
		mMenuContainer.setVerticalGravity(View.GONE);

		initMenus();

		mViewPager.addOnPageChangeListener(onPageChangeListener);

		// A limit above the page count keeps every fragment alive once created, so switching pages
		// doesn't tear one down.
		mViewPager.setOffscreenPageLimit(10);

		mViewPager.setAdapter(new MyFragmentAdapter(getSupportFragmentManager()));
		return view;
	}

	private void initMenus() {

		int count = mMenuContainer.getChildCount();

		int dataIndex = 0;
		for (int i = 0; i < count; i++) {
			TopMenu menu = (TopMenu) mMenuContainer.getChildAt(i);
			menu.setOnClickListener(menuOnClickListener);
			// dataIndex rises together with i, so each tab's tag is its own position, and the
			// click listener uses that tag as the page index.
			menu.setTag(dataIndex);
			mMenuList.add(menu);
			// Children past index 2 get a tab and a tag but no fragment.
			if (i == 0) {
				KuaiBaoFragment kuaiBaoFragment = new KuaiBaoFragment();
				fragments.add(kuaiBaoFragment);
			} else if (i == 1) {
				ZhuanBaoFragment zhuanBaoFragment = new ZhuanBaoFragment();
				fragments.add(zhuanBaoFragment);
			} else if (i == 2) {
				CompanFragment compan = new CompanFragment();
				fragments.add(compan);
			}
			dataIndex++;
		}
	}

	private void updateMenuTextAndInitFragmentContent() {

		mMenuList.get(0).setMenuText("快报");
		mMenuList.get(1).setMenuText("专报");
		mMenuList.get(2).setMenuText("企业");




	}



	private void updateMenuActiveState(int curIndex) {
		for (int i = 0; i < mMenuList.size(); i++) {
			if (curIndex == i) {
				mMenuList.get(i).setActive(true);
			} else {
				mMenuList.get(i).setActive(false);
			}
		}
	}

	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			updateMenuActiveState(position);
			fragments.get(position).updateData();
			 stack.add(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	private View.OnClickListener menuOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int index = (Integer) v.getTag();
			// Tapping the tab that is already shown causes no page change, so its fragment isn't
			// reloaded and nothing is added to stack.
			updateMenuActiveState(index);
			mViewPager.setCurrentItem(index);
		}
	};

	public void backToZhuanbao(){

	// Selects the second-to-last entry. With stack [0, 1] this goes to page 0, and that selection
	// appends 0 again, giving [0, 1, 0].
	mViewPager.setCurrentItem(stack.get(stack.size()-2));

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
}
