/*
 * Hosts the login and registration fragments in a two-page ViewPager tied to the base class's tab
 * bar. Swiping calls setCurrentTab through onPageSelected, and a tab change moves the pager
 * through onTabChange, so either control keeps the other in step, starting on tab 0.
 */
package com.pellevia.android.activitys;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pellevia.android.BaseTitleActivity;
import com.pellevia.android.R;
import com.pellevia.android.fragments.LoginFragment;
import com.pellevia.android.fragments.RegFragment;

public class LoginActivity extends BaseTitleActivity implements BaseTitleActivity.OnMainTabChangeListener {
	private ViewPager mViewPager = null;
	private LoginFragment loginFragment = null;
	private RegFragment regFragment= null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showTabContainer();
		setCurrentTab(0);
		setOnMainTabChangeListener(this);
	}
	@Override
	protected View initContentView() {
        View view =  LayoutInflater.from(this).inflate(R.layout.activity_login, null);
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        mViewPager.setAdapter(new MyFragmentAdapter(getSupportFragmentManager()));
        // getItem returns these fields, so they must be set before the pager first asks for a
        // page.
        loginFragment= new LoginFragment();
        regFragment= new RegFragment();
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int i, float v, int i2) {
			}
			@Override
			public void onPageSelected(int tab) {
				setCurrentTab(tab);
			}
		});
		return view;
	}
	@Override
	public void onTabChange(int tab) {
		mViewPager.setCurrentItem(tab);
	}
	class MyFragmentAdapter extends FragmentPagerAdapter {
		public MyFragmentAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int position) {
			// getCount is 2, so position 0 gives the login fragment and 1 the registration
			// fragment; any other position would also yield regFragment.
			if (position == 0) {
				return loginFragment;
			} else {
				return regFragment;
			}
		}
		@Override
		public int getCount() {
			return 2;
		}
	}
}
