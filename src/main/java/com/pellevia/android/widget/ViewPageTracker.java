/*
 * Scroll listener that passes each scroll's estimated offset and first visible position to an
 * OnPageListener. When the list's last item is visible, it asks the listener to load the next
 * page. mPage starts at 1 and is incremented before each request. No request is made after
 * setPageEnd(true), or while the listener reports that a request is already running.
 */
package com.pellevia.android.widget;

import android.view.View;
import android.widget.AbsListView;

public class ViewPageTracker implements AbsListView.OnScrollListener {

	private OnPageListener onPageListener = null;
	
	private int mPage = 1;
	private boolean isPageEnd = false;
	private Object object = new Object();
	
	public ViewPageTracker(OnPageListener onPageListener) {
		this.onPageListener = onPageListener;
	}
	
	public void setPageEnd(boolean end) {
		isPageEnd = end;
	}
	
	public void setmPage(int page) {
		mPage = page;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		onPageListener.onScrollY(getScrollY(view));
		
		onPageListener.onChildVisible(firstVisibleItem);
		if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
			// The end check and the increment run under the listener's lock, so one pass cannot
			// interleave with another that locks the same listener.
			synchronized (onPageListener) {
				if (!isPageEnd && !onPageListener.isRequesting()) {
					mPage++;
					onPageListener.onPageStart(mPage);
				}
			}
		}
		
	}
	
	public int getScrollY(AbsListView view) {
	      View c = view.getChildAt(0);
	      if (c == null) {
	          return 0;
	      }
	      int firstVisiblePosition = view.getFirstVisiblePosition();
	      int top = c.getTop();
	      // The estimate assumes every row has the first child's height: position 3 with top -20
	      // and height 100 gives 20 + 300 = 320.
	      return -top + firstVisiblePosition * c.getHeight() ;
	}
}
