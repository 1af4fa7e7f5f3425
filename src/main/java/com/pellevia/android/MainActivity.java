/*
 * Hosts three tab fragments above a bottom bar, plus two bar buttons that open the opinion screen
 * and a photo popup. Before anything is shown, onCreate checks a stored privacy flag. When the
 * flag is absent it starts the privacy screen for a result, and onActivityResult either stores the
 * flag and shows the first tab or finishes. Clicks from the tabs, the two extra buttons and the
 * popup's capture and album items all arrive in onClick. mFragments and mTabs are parallel arrays,
 * so a fragment and its button share an index.
 */
package com.pellevia.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.pellevia.android.activitys.OpinionActivity;
import com.pellevia.android.activitys.PrivacyActivity;
import com.pellevia.android.activitys.UploadImageActivity;
import com.pellevia.android.fragments.MainFragment;
import com.pellevia.android.fragments.MineFragment;
import com.pellevia.android.fragments.SurveyFragment;
import com.pellevia.android.utils.SharedPrefUtils;
import com.pellevia.android.views.BottomButton;
import com.pellevia.android.views.PhotoPopupWindow;

import java.util.Arrays;

/**
 * The launcher: news, survey and mine tabs above a bottom bar that also opens opinion monitoring
 * and the photo report. Nothing is shown until the privacy policy has been agreed once.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Stored as a string; any non-null value counts as agreed.
     */
    private static final String PRIVACY_AGREED = "privacy_agreed";
    private static final int REQUEST_PRIVACY = 1;

    /**
     * Must keep the same order and length as mTabs, because showTab indexes both with the same i.
     */
    private final Fragment[] mFragments = {new MainFragment(), new SurveyFragment(), new MineFragment()};
    private BottomButton[] mTabs;
    private PhotoPopupWindow mPhotoPopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mTabs = new BottomButton[]{findViewById(R.id.main_tab_news), findViewById(R.id.main_tab_survey), findViewById(R.id.main_tab_mine)};
        for (View tab : mTabs) {
            tab.setOnClickListener(this);
        }
        findViewById(R.id.main_tab_opinion).setOnClickListener(this);
        findViewById(R.id.main_tab_photo).setOnClickListener(this);
        // On first launch showTab(0) is put off, so no fragment is added until the privacy screen
        // answers.
        if (SharedPrefUtils.getString(PRIVACY_AGREED, null) == null) {
            startActivityForResult(new Intent(this, PrivacyActivity.class), REQUEST_PRIVACY);
        } else {
            showTab(0);
        }
    }

    // Fragments are added on their first showing and hidden, not removed, when left.
    private void showTab(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < mFragments.length; i++) {
            mTabs[i].setActive(i == index);
            if (i == index && !mFragments[i].isAdded()) {
                transaction.add(R.id.main_container, mFragments[i]);
            } else if (i == index) {
                transaction.show(mFragments[i]);
            } else if (mFragments[i].isAdded()) {
                transaction.hide(mFragments[i]);
            }
        }
        // commitNow runs the transaction at once, so isAdded is already true on the next showTab
        // and a fragment is never added twice.
        transaction.commitNow();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.main_tab_opinion) {
            startActivity(new Intent(this, OpinionActivity.class));
        } else if (id == R.id.main_tab_photo) {
            // The popup is made on the first photo tap and reused afterwards.
            if (mPhotoPopupWindow == null) {
                mPhotoPopupWindow = new PhotoPopupWindow(this, this);
            }
            mPhotoPopupWindow.show(v);
        } else if (id == R.id.photo_capture || id == R.id.photo_album) {
            // These ids belong to the popup's items, which report back to this activity; the extra
            // is 1 for capture and 2 for album.
            mPhotoPopupWindow.dissmiss();
            startActivity(new Intent(this, UploadImageActivity.class).putExtra("from", id == R.id.photo_capture ? 1 : 2));
        } else {
            // Only the three tab buttons reach here, and a button's position in mTabs is its tab
            // index.
            showTab(Arrays.asList(mTabs).indexOf(v));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super hands fragments (MineFragment's QQ login) their results.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PRIVACY) {
            return;
        }
        // Only result code 10 counts as agreement; anything else, such as the privacy screen being
        // closed with back, finishes this activity.
        if (resultCode == 10) {
            SharedPrefUtils.setString(PRIVACY_AGREED, "1");
            showTab(0);
        } else {
            finish();
        }
    }
}
