/*
 * Base tab screen that pairs a row of TopMenu labels with a ViewPager of ContentFragments, one per
 * Column, and keeps the two in step. onCreateView inflates the layout and wires the page listener,
 * and onActivityCreated then attaches the adapter. setMenus needs both of these done before it
 * fills the labels and pages. Each page selection marks exactly one label active and asks that
 * page's fragment to updateData.
 */
package com.pellevia.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pellevia.android.BaseFragment;
import com.pellevia.android.MainActivity;
import com.pellevia.android.R;
import com.pellevia.android.activitys.SearchActivity;
import com.pellevia.android.api.Column;
import com.pellevia.android.views.TopMenu;

import java.util.ArrayList;

public abstract class BaseMainFragment extends BaseFragment {

	/**
	 * mMenuList and fragments share indexes: entry i of each is built from the same Column.
	 */
	protected ArrayList<TopMenu> mMenuList = new ArrayList<TopMenu>();
	
	protected LinearLayout mMenuContainer;
	protected ViewPager mViewPager = null;
	
	public ArrayList<ContentFragment> fragments = new ArrayList<ContentFragment>();
	
	private MyFragmentAdapter myFragmentAdapter = null;
	
	private MainActivity mainActivity;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		
		mainActivity = (MainActivity)getActivity();
		
        // Uses the child fragment manager so the pages belong to this fragment. mViewPager was set
        // in onCreateView, which runs before this callback.
        myFragmentAdapter = new MyFragmentAdapter(getChildFragmentManager());
        
        mViewPager.setAdapter(myFragmentAdapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View layout = inflater.inflate(R.layout.base_main_fragment_layout, null);

		mMenuContainer = (LinearLayout) layout.findViewById(R.id.main_fragment_sub_menu_container);
		mViewPager = (ViewPager) layout.findViewById(R.id.viewpager);
		mViewPager.addOnPageChangeListener(onPageChangeListener);
		mViewPager.setCurrentItem(0);
		// Keeps up to 10 pages on each side of the current one alive, so nearby ContentFragments
		// are not destroyed when swiped away.
		mViewPager.setOffscreenPageLimit(10);
		
		layout.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				mainActivity.startActivity(new Intent(mainActivity, SearchActivity.class));
			}
			
		});
		
		return layout;
	}
	
	/**
	 * Appends rather than replaces: a second call adds labels and pages after the existing ones.
	 * At least one column is required, because index 0 is read after the loop.
	 */
	public void setMenus(ArrayList<Column> mMenu) {

		int size = mMenu.size();
		for (int i = 0; i < size; i++) {

			TopMenu topMenu = new TopMenu(getActivity());
			topMenu.setOnClickListener(menuOnClickListener);
			topMenu.setMenuText(mMenu.get(i).channelName);
			// The tag carries the index that menuOnClickListener reads back to choose the page.
			topMenu.setTag(i);

			mMenuList.add(topMenu);
			mMenuContainer.addView(topMenu);

			ContentFragment contentFragment = new ContentFragment();
			contentFragment.setColumn(mMenu.get(i));
			fragments.add(contentFragment);
		}
		myFragmentAdapter.notifyDataSetChanged();
		// Page 0 is loaded directly because ViewPager does not fire onPageSelected when the
		// current item does not change.
		fragments.get(0).updateData();
		mMenuList.get(0).setActive(true);
		this.onMenuClick(0);
	}
	
	@Override
	public void onStart(){
		super.onStart();
		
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
		public void onClick(View v) {

			int index = (Integer) v.getTag();
			updateMenuActiveState(index);
			onMenuClick(index);
		}
	};

	private void updateMenuActiveState(int index){
		for (int i = 0; i < mMenuList.size(); i++) {

			if (index == i) {
				mMenuList.get(i).setActive(true);
			} else {
				mMenuList.get(i).setActive(false);
			}
		}		
	}
	
	/**
	 * Subclasses may override this. The default moves the pager, which fires onPageSelected when
	 * the page actually changes.
	 */
	protected void onMenuClick(int index) {
		
		mViewPager.setCurrentItem(index);
	}
	
	/**
	 * Serves pages straight from the shared fragments list, so that list must be filled before
	 * notifyDataSetChanged, as setMenus does.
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
}
