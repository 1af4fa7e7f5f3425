/*
 * Shows one company's page as a single-page ViewPager holding a KuaiBaoFragment, with the company
 * id and title taken from the launching intent. initContentView builds the pager and reuses or
 * creates the fragment. onCreate then passes the id to the fragment and schedules one delayed
 * refresh through sendHandler, which onDestroy clears.
 */
package com.pellevia.android.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pellevia.android.BaseTitleActivity;
import com.pellevia.android.R;
import com.pellevia.android.fragments.KuaiBaoFragment;

public class CompanyActivity extends BaseTitleActivity{
	private KuaiBaoFragment kuaiBaoFragment;
    private ViewPager mViewPager = null;
    
    private int companyId;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing companyId extra gives 0.
		companyId=getIntent().getIntExtra("companyId",0);
		this.setScreenTitle(getIntent().getStringExtra("companyName"));
		// kuaiBaoFragment is only assigned in initContentView, so that must have run before this
		// line.
		kuaiBaoFragment.setCompanyId(companyId);
		// Schedules a single refresh one second after creation; sendHandler then calls the
		// fragment's updateData.
		sendHandler.sendEmptyMessageDelayed(1, 1000);
	}
	@Override
	protected View initContentView() {
    	View view = LayoutInflater.from(this).inflate(R.layout.layout_cityfrg, null);
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // After a re-creation the pager shows the page the fragment manager restored, so that one is used.
        kuaiBaoFragment = (KuaiBaoFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0");
        if (kuaiBaoFragment == null) kuaiBaoFragment = new KuaiBaoFragment();
        kuaiBaoFragment.setPageType(1);
        mViewPager.setAdapter(new MyFragmentAdapter(getSupportFragmentManager()));
		return view;
	}
	
	@Override
	protected void onDestroy() {
		// Dropping pending messages keeps the delayed updateData from running after the activity
		// is gone.
		sendHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	 /**
	  * Serves the one fragment held in kuaiBaoFragment; with a count of 1 the pager only ever asks
	  * for position 0.
	  */
	 class MyFragmentAdapter extends FragmentPagerAdapter {

	        public MyFragmentAdapter(FragmentManager fm) {
	            super(fm);
	        }

	        @Override
	        public Fragment getItem(int position) {
	            return kuaiBaoFragment;
	        }

	        @Override
	        public int getCount() {
	            return 1;
	        }

	    }
	 
	private Handler sendHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			kuaiBaoFragment.updateData();
		}

	};
}
