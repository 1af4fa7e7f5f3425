/*
 * Checks the first start and the bottom bar: on a fresh install MainActivity starts
 * PrivacyActivity, the agree button's result code is handed back to MainActivity, and the news
 * fragment then fills its column menu from the stub server. The survey and mine tabs swap which
 * fragment is visible, while the opinion and photo tabs start activities instead. A second start
 * shows no consent screen, since the agreement is kept.
 */
package com.pellevia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellevia.android.activitys.OpinionActivity;
import com.pellevia.android.activitys.PrivacyActivity;
import com.pellevia.android.activitys.UploadImageActivity;
import com.pellevia.android.fragments.MainFragment;
import com.pellevia.android.fragments.MineFragment;
import com.pellevia.android.fragments.SurveyFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Issue 2: the start (privacy consent, then the news tab) and the bottom bar. */
public class MainActivityTest extends AppTestBase {

    /**
     * MainActivity goes on to the news tab only after receiveResult delivers the consent's result
     * code.
     */
    private MainActivity agreeAndStart() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent privacy = shadowOf(main).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), privacy.getComponent().getClassName());
        PrivacyActivity consent = Robolectric.buildActivity(PrivacyActivity.class, privacy).setup().get();
        consent.findViewById(R.id.iv_agress).performClick();
        shadowOf(main).receiveResult(privacy, shadowOf(consent).getResultCode(), null);
        return main;
    }

    @Test
    public void startShowsNewsColumnsAndSwitchesTabs() throws Exception {
        MainActivity main = agreeAndStart();
        MainFragment news = (MainFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_container);
        LinearLayout menus = news.getView().findViewById(R.id.main_fragment_sub_menu_container);
        // Columns arrive from the server after the start, so the menu is waited for; the first
        // column reads 要闻.
        waitFor(() -> menus.getChildCount() > 0);
        assertEquals("要闻", ((TextView) menus.getChildAt(0).findViewById(R.id.top_menu_text)).getText().toString());

        main.findViewById(R.id.main_tab_survey).performClick();
        // Indexes 1 and 2 rely on the order the fragments were added to the manager.
        SurveyFragment survey = (SurveyFragment) main.getSupportFragmentManager().getFragments().get(1);
        assertTrue(survey.isVisible());
        assertFalse(news.isVisible());
        main.findViewById(R.id.main_tab_mine).performClick();
        assertTrue(main.getSupportFragmentManager().getFragments().get(2) instanceof MineFragment);
        assertFalse(survey.isVisible());

        main.findViewById(R.id.main_tab_opinion).performClick();
        assertEquals(OpinionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.main_tab_photo).performClick();
        // The photo tab opens a popup; its album entry starts UploadImageActivity with from set to
        // 2.
        shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.photo_album).performClick();
        Intent upload = shadowOf(main).getNextStartedActivity();
        assertEquals(UploadImageActivity.class.getName(), upload.getComponent().getClassName());
        assertEquals(2, upload.getIntExtra("from", 0));

        // The consent is asked once.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The consent stored by the first start means no activity is started this time, yet the
        // news fragment is still placed.
        assertNull(shadowOf(again).getNextStartedActivity());
        assertNotNull(again.getSupportFragmentManager().findFragmentById(R.id.main_container));
    }
}
