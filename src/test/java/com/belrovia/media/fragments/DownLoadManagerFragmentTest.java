/*
 * Robolectric tests for DownLoadManagerFragment hosted in a FragmentActivity, covering its three
 * child pages and tab bar, the free-storage bar and its low-space warning, and the two-step
 * first-run guide. host registers storage stats, can mark the guide as seen through
 * "download_true", commits the fragment and runs the looper briefly before returning the root
 * view. tearDown destroys whichever host the test built last.
 */
package com.belrovia.media.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import com.belrovia.media.activity.AddDownUrlActivity;
import com.belrovia.media.application.XGApplication;
import com.belrovia.media.utils.PreferencesUtils;

import java.util.*;
import java.util.concurrent.TimeUnit;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import tv.danmaku.ijk.media.demo.R;

@RunWith(RobolectricTestRunner.class)
public class DownLoadManagerFragmentTest {
    private ActivityController<FragmentActivity> controller;
    private DownLoadManagerFragment fragment;

    private View host(boolean guideSeen) {
        // 4096-byte blocks: 4 096 000 000 total, 409 600 000 free (under 500 MB)
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 100000, 100000);
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        if (guideSeen) PreferencesUtils.putBoolean(controller.get(), "download_true", true);
        fragment = new DownLoadManagerFragment();
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        // Runs only the next 100 ms of main-looper work, enough for the views without running far
        // into later tasks.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return fragment.getView();
    }

    @After
    public void tearDown() {
        // Destroys the host built last; the guide test destroys its first host itself before
        // building a second.
        controller.pause().stop().destroy();
    }

    @Test
    public void tabsSwitchThreePagesAndAddOpensTheAddScreen() {
        View root = host(true);
        ViewPager pager = root.findViewById(R.id.fragment_down_viewpager);
        List<Class<?>> pages = new ArrayList<>();
        // Collects the child fragment classes, so the check does not depend on their order.
        for (Fragment f : fragment.getChildFragmentManager().getFragments()) pages.add(f.getClass());
        assertTrue(pages.containsAll(Arrays.asList(OffLineDownFragment.class,
                DownloadedFragment.class, PlayingRecordFragment.class)));
        root.findViewById(R.id.fragment_down_record).performClick();
        // The record tab is the third page, index 2.
        assertEquals(2, pager.getCurrentItem());
        assertTrue(root.findViewById(R.id.fragment_down_record).isSelected());
        int width = root.getResources().getDisplayMetrics().widthPixels;
        // The tab bar indicator moves by a third of the screen width per tab, so index 2 sits at
        // 2/3 of the width, within one pixel.
        assertEquals(width * 2 / 3, root.findViewById(R.id.fragment_down_bar).getTranslationX(), 1);
        root.findViewById(R.id.download_letters).performClick();
        root.findViewById(R.id.add_downLoadUrl).performClick();
        assertEquals(AddDownUrlActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storageBarShowsFreeSpaceAndWarnsOnceUnder500MB() throws Exception {
        // lowStorageWarned is static and persists between tests, so it is reset first.
        XGApplication.lowStorageWarned = false;
        View root = host(true);
        // Gives the storage reading time to be posted, then drains the looper to apply it.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        // 409 600 000 bytes / 1 048 576 = 390.625, which shows with two decimals as "390.63MB".
        assertEquals("390.63MB", ((TextView) root.findViewById(R.id.space_available)).getText().toString());
        // 900 000 of the 1 000 000 blocks are used, which matches the progress value of 900.
        assertEquals(900, ((ProgressBar) root.findViewById(R.id.progress_free)).getProgress());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(XGApplication.lowStorageWarned);
        // Sends the handler the same free byte count as message 0; because lowStorageWarned is
        // already true, no second dialog appears.
        fragment.mHandler.obtainMessage(0, 409600000L).sendToTarget(); // the next tick
        ShadowLooper.idleMainLooper();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void firstRunGuideShowsStepOneThenStepTwoOnlyOnce() {
        View root = host(false);
        // The flag is set on the first run itself, so any later host skips the guide.
        assertTrue(PreferencesUtils.getBoolean(root.getContext(), "download_true"));
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        // The guide is added to the activity content as a second child over the fragment.
        assertEquals(2, content.getChildCount());
        View step1 = content.getChildAt(1);
        long now = SystemClock.uptimeMillis();
        step1.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        step1.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        // The tap on step one replaces it with step two within 2 s of looper time, so the child
        // count stays at two but the view is a new one.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(step1.getParent());
        assertEquals(2, content.getChildCount());
        assertNotSame(step1, content.getChildAt(1));
        // The first host is destroyed before the second is built, and tearDown destroys the
        // second.
        controller.pause().stop().destroy();
        host(false);
        // The saved flag means the second host adds no guide view.
        assertEquals(1, ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildCount());
    }
}
