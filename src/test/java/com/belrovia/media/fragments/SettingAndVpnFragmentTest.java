/*
 * Robolectric tests for SettingFragment and VpnFragment. Media is registered as the "media"
 * content provider. It answers any thumbnail query with an empty cursor, which it keeps in thumbs,
 * and every other query with three videos, 7 to 9, each 2048 bytes long. The VPN tests record
 * plays through CacheDao and then show the fragment. Because its list is filled asynchronously,
 * waitFor polls a view until it becomes visible. Clicks are checked by the class name of the
 * activity each one starts.
 */
package com.belrovia.media.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.*;
import android.database.*;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.*;
import android.view.View;
import android.widget.*;

import com.belrovia.media.activity.*;
import com.belrovia.media.constants.AppConstants;
import com.belrovia.media.db.CacheDao;
import com.belrovia.media.local.LocalPlayListsActivity;
import com.belrovia.media.utils.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.util.ArrayList;

import tv.danmaku.ijk.media.demo.R;

@RunWith(RobolectricTestRunner.class)
public class SettingAndVpnFragmentTest {
    /** The media store: three videos, no thumbnails */
    public static class Media extends ContentProvider {
        /**
         * Static so a test can check the cursor after the fragment has finished with it; each
         * thumbnail query overwrites it.
         */
        static Cursor thumbs; // the last thumbnail query's cursor
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            if (uri.getPath().contains("thumbnails")) return thumbs = new MatrixCursor(new String[]{"_data", "video_id"});
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "title", "_data", "_size", "duration"});
            // Rows: ids 7, 8 and 9, titles v7 to v9, paths /sdcard/v7.mp4 to /sdcard/v9.mp4, size
            // 2048 and duration 1000.
            for (int id = 7; id < 10; id++) c.addRow(new Object[]{id, "v" + id, "/sdcard/v" + id + ".mp4", 2048L, 1000});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * JUnit makes a new instance for each test, so each test gets its own host activity.
     */
    private final FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    private View show(Fragment fragment) {
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView();
    }

    /**
     * Returns the class name of the next started activity; this fails if the click started none.
     */
    private String click(View view, int id) {
        view.findViewById(id).performClick();
        return shadowOf(host).getNextStartedActivity().getComponent().getClassName();
    }

    private void waitFor(View view, int id) throws Exception {
        // Polls up to 250 times with a 20 ms sleep, about 5 seconds, idling the main looper each
        // time so that results posted from background work are applied.
        for (int i = 0; i < 250 && view.findViewById(id).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.VISIBLE, view.findViewById(id).getVisibility());
    }

    @Test public void settingRowsOpenTheirScreensAndTheSwitchAsksFirst() {
        View view = show(new SettingFragment());
        assertEquals(BrowserActivity.class.getName(), click(view, R.id.UseHelperLayou));
        assertEquals(QuestionFeedBackActivity.class.getName(), click(view, R.id.feedBack));
        view.findViewById(R.id.layout_config_check).performClick();
        // Confirming the switch's dialog must store "isOpen" as true.
        ShadowDialog.getLatestDialog().findViewById(R.id.remind_positive).performClick();
        assertTrue(PreferencesUtils.getBoolean(host, "isOpen"));
    }

    @Test public void vpnListsUnchangedPlayedVideosAndItsButtonsWork() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildContentProvider(Media.class).create("media");
        CacheDao played = new CacheDao(host, AppConstants.DB_NAME);
        // Video 7 is recorded with its real size of 2048 bytes and video 8 with 1024, which
        // differs from the provider's 2048. So only 7 counts as unchanged and the list is expected
        // to hold one row.
        played.insert("7", VideoTimeChange.bytes2kb(2048L));
        played.insert("8", VideoTimeChange.bytes2kb(1024L));
        View view = show(new VpnFragment());
        waitFor(view, R.id.LL_lst);
        ArrayList<View> guide = new ArrayList<View>();
        // The local-video guide text must appear exactly once in the window.
        host.getWindow().getDecorView().findViewsWithText(guide, host.getString(R.string.guide_vpn_local), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, guide.size());
        assertEquals(LocalPlayListsActivity.class.getName(), click(view, R.id.Local_video));
        assertEquals(SettingActivity.class.getName(), click(view, R.id.vpn_setting));

        ListView list = (ListView) view.findViewById(R.id.record_local_ls);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("v7", ((TextView) row.findViewById(R.id.tv)).getText().toString());
        // Tapping the row must start an activity whose data is the file URI of v7's path.
        list.performItemClick(row, 0, 0);
        assertEquals("file:///sdcard/v7.mp4", shadowOf(host).getNextStartedActivity().getData().toString());
        // Long-pressing and confirming deletes the play record of 7, after which the empty-history
        // view must appear.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(played.exists("7"));
        waitFor(view, R.id.history_null);
    }

    /** VpnFragment with video 7 played, shown once its list is up. */
    private VpnFragment vpnShown() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildContentProvider(Media.class).create("media");
        new CacheDao(host, AppConstants.DB_NAME).insert("7", VideoTimeChange.bytes2kb(2048L));
        VpnFragment fragment = new VpnFragment();
        waitFor(show(fragment), R.id.LL_lst);
        return fragment;
    }

    @Test public void vpnViewMadeAgainListsEachPlayedVideoOnce() throws Exception {
        VpnFragment fragment = vpnShown();
        // Detaching and attaching destroys and recreates the fragment's view. The reloaded list
        // must still hold video 7 once, not twice.
        host.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        waitFor(fragment.getView(), R.id.LL_lst);
        assertEquals(1, ((ListView) fragment.getView().findViewById(R.id.record_local_ls)).getAdapter().getCount());
    }

    @Test public void vpnClosesTheThumbnailCursor() throws Exception {
        vpnShown();
        // The empty thumbnail cursor is expected to be closed by the time the list is shown.
        assertTrue(Media.thumbs.isClosed());
    }

    @Test public void vpnReleasesItsReceiverWhenDestroyed() throws Exception {
        VpnFragment fragment = vpnShown();
        host.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        // After removal, no receiver for Cache.clear_text may remain registered on the
        // application.
        assertFalse(shadowOf(host.getApplication()).hasReceiverForIntent(new Intent(Cache.clear_text)));
    }
}
