/*
 * Callbacks through which ViewPageTracker reports list scrolling and checks for a load in
 * progress.
 */
package com.pellevia.android.widget;

public interface OnPageListener {

	void onPageStart(int page);

	void onChildVisible(int child);
	
	void onScrollY(float y);

	boolean isRequesting();
}
