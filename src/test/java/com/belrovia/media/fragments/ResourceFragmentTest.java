/*
 * Robolectric tests for ResourceFragment, added synchronously into a plain FragmentActivity in
 * setUp. Each test clicks a row or switch through click(), which performs the click and then
 * drains the main looper so that any dialogs or posted work exist before the assertions run.
 * answer() presses a button in the newest dialog. runningTask() saves one download row and sets
 * the XGApplication static fields as if that row were downloading. The assertions then read
 * preferences, the saved lists, the intents the host started and the broadcasts sent on the
 * application.
 */
package com.belrovia.media.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.*;
import android.os.*;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import com.belrovia.media.activity.*;
import com.belrovia.media.application.XGApplication;
import com.belrovia.media.gesture_lockpsd_demo.GestureEditActivity;
import com.belrovia.media.gesture_lockpsd_demo.SharedPrefsUtil;
import com.belrovia.media.local.LocalPlayListsActivity;
import com.belrovia.media.utils.*;

import java.io.File;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import standin.server.StandInServerRule;
import tv.danmaku.ijk.media.demo.R;

@RunWith(RobolectricTestRunner.class)
public class ResourceFragmentTest {
    /**
     * The rule's server is only started by the version-check test; every other test runs without
     * it.
     */
    @Rule
    public StandInServerRule server = new StandInServerRule();
    private Application app;
    private FragmentActivity host;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // setup() takes the activity through create, start and resume, and commitNow() attaches
        // the fragment at once, so its views can be found straight after setUp.
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ResourceFragment()).commitNow();
    }

    private void click(int id) {
        host.findViewById(id).performClick();
        // Idling runs the runnables the click posted, such as showing a confirmation dialog, so
        // the caller can assert on them immediately.
        ShadowLooper.idleMainLooper();
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private String startedClass() {
        // getNextStartedActivity() removes the intent it returns from the shadow's queue, so
        // repeated calls walk through the starts in order.
        return shadowOf(host).getNextStartedActivity().getComponent().getClassName();
    }

    private void answer(int button) {
        // remind_positive and remind_negtive are the buttons of the app's confirmation dialog;
        // idling afterwards lets the answer's effects settle.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Builds one saved-list row: its url matches XGApplication.currentUrl in runningTask, tid 3,
     * and running state "started". The row is copied into an ArrayList so the returned list can be
     * changed, unlike the singletonList.
     */
    private static List<Map<String, String>> oneRow() {
        Map<String, String> row = new HashMap<>();
        row.put("url", "xg://a/b.mkv");
        row.put("tid", "3");
        row.put("running", "started");
        return new ArrayList<>(Collections.singletonList(row));
    }

    private void runningTask() {
        // Selected index 0 points at the only saved row, and the url matches that row, so the
        // fragment sees a download in progress that it can stop.
        XGUtil.saveList(oneRow(), app);
        XGApplication.isDownTask = true;
        XGApplication.currentUrl = "xg://a/b.mkv";
        XGApplication.selectedIndex = 0;
    }

    /**
     * The -1 default means an intent without a "type" extra never matches; only a broad_offLine
     * broadcast with type 1 counts.
     */
    private boolean broadcastOffLineReload() {
        for (Intent i : shadowOf(app).getBroadcastIntents())
            if (Cache.broad_offLine.equals(i.getAction()) && i.getIntExtra("type", -1) == 1) return true;
        return false;
    }

    @Test
    public void rowsOpenLocalVideosAndAddLink() {
        click(R.id.activity_localTV);
        assertEquals(LocalPlayListsActivity.class.getName(), startedClass());
        click(R.id.activity_newTV);
        assertEquals(AddDownUrlActivity.class.getName(), startedClass());
    }

    @Test
    public void mobileDataSwitchAsksFirstAndOffStopsTheTaskOnMobile() {
        // The first click asks first; the negative answer must leave the switch unchecked and
        // "isOpen" false.
        click(R.id.layout_config_check);
        answer(R.id.remind_negtive);
        assertFalse(((CompoundButton) host.findViewById(R.id.layout_config_check)).isChecked());
        assertFalse(PreferencesUtils.getBoolean(app, "isOpen"));
        click(R.id.layout_config_check);
        answer(R.id.remind_positive);
        assertTrue(PreferencesUtils.getBoolean(app, "isOpen"));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a connected mobile network as active, so turning the switch off happens while on
        // mobile data.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        runningTask();
        // The positive answer left the switch on, so this click turns it off; no dialog is
        // answered here, and the task is expected to stop: url cleared, row marked "stopped",
        // reload broadcast sent.
        click(R.id.layout_config_check);
        assertFalse(PreferencesUtils.getBoolean(app, "isOpen"));
        assertNull(XGApplication.currentUrl);
        assertEquals("stopped", XGUtil.loadList(app).get(0).get("running"));
        assertTrue(broadcastOffLineReload());
    }

    @Test
    public void storedSwitchesShowOnWithoutAsking() {
        PreferencesUtils.putBoolean(app, "isOpen", true);
        PreferencesUtils.putBoolean(app, "isLocks", true);
        // A fresh fragment replaces the one from setUp after both preferences are stored, so its
        // switches start from the stored values.
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new ResourceFragment()).commitNow();
        assertTrue(((CompoundButton) host.findViewById(R.id.layout_config_check)).isChecked());
        assertTrue(((CompoundButton) host.findViewById(R.id.layout_locKs_check)).isChecked());
        // A null latest dialog shows that neither checked switch asked for confirmation.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void lockSwitchAsksThenOpensGestureEditorAndOffClearsTheLock() {
        click(R.id.layout_locKs_check);
        answer(R.id.remind_positive);
        assertEquals(GestureEditActivity.class.getName(), startedClass());

        // Stores a lock as the gesture editor would, so the next click turns the lock off and must
        // clear both "isLocks" and the stored gesture.
        PreferencesUtils.putBoolean(app, "isLocks", true);
        SharedPrefsUtil.put(app, "gesturePsd", "0125");
        click(R.id.layout_locKs_check);
        assertFalse(PreferencesUtils.getBoolean(app, "isLocks"));
        assertEquals("", SharedPrefsUtil.get(app, "gesturePsd", ""));
    }

    @Test
    public void backOnASwitchDialogTurnsTheSwitchOffAgain() {
        click(R.id.layout_config_check);
        // Back cancels the dialog without an answer; the switch is expected to go back to
        // unchecked.
        ShadowDialog.getLatestDialog().onBackPressed();
        ShadowLooper.idleMainLooper();
        assertFalse(((CompoundButton) host.findViewById(R.id.layout_config_check)).isChecked());
        click(R.id.layout_locKs_check);
        ShadowDialog.getLatestDialog().onBackPressed();
        ShadowLooper.idleMainLooper();
        assertFalse(((CompoundButton) host.findViewById(R.id.layout_locKs_check)).isChecked());
    }

    @Test
    public void lockSwitchShowsOffAfterLeavingTheGestureEditorWithoutAGesture() {
        // The controller is kept so the host can be paused and resumed, like returning from the
        // gesture editor without saving a gesture.
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        host = controller.get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ResourceFragment()).commitNow();
        click(R.id.layout_locKs_check);
        answer(R.id.remind_positive);
        controller.pause().resume();
        assertFalse(((CompoundButton) host.findViewById(R.id.layout_locKs_check)).isChecked());
    }

    @Test
    public void aboutShowsTitleAndVersionAndFlagOneLoadsTheHelpPage() {
        click(R.id.AboutUS);
        Intent about = shadowOf(host).getNextStartedActivity();
        assertEquals(AboutAndHelperActivity.class.getName(), about.getComponent().getClassName());
        // The about screen is built from the captured intent so that it receives the extras the
        // fragment put in it.
        AboutAndHelperActivity a = Robolectric.buildActivity(AboutAndHelperActivity.class, about).setup().get();
        assertEquals("关于我们", text(a.findViewById(R.id.activity_webview_title)));
        assertEquals("版本号：1.0", text(a.findViewById(R.id.about_us_versions)));
        a.findViewById(R.id.back_btn).performClick();
        assertTrue(a.isFinishing());

        Bundle help = new Bundle();
        help.putString("title", "帮助");
        help.putInt("flag", 1);
        // The screen reads its extras from a Bundle under "bundle"; with flag 1 it is expected to
        // load the bundled help page into its WebView.
        a = Robolectric.buildActivity(AboutAndHelperActivity.class, new Intent().putExtra("bundle", help)).setup().get();
        assertEquals("file:///android_asset/help.html",
                shadowOf((WebView) a.findViewById(R.id.activity_webview_web)).getLastLoadedUrl());
    }

    @Test
    public void checkVersionAsksTheVersionService() throws Exception {
        server.start(new File("stubs/server/data")); // the update dialog shows only when the version service answered
        click(R.id.checkVersion);
        // The version check answers asynchronously, so the test waits until a dialog exists before
        // reading its title.
        StandInServerRule.await(ShadowDialog::getLatestDialog);
        assertEquals("发现新版本", text(ShadowDialog.getLatestDialog().findViewById(R.id.remind_title)));
    }

    @Test
    public void feedbackSendsMailOrToastsWithoutMailApp() {
        click(R.id.feedBack);
        Intent mail = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@videoapp.example", mail.getDataString());

        // With checkActivities(true), starting an intent that no activity resolves throws
        // ActivityNotFoundException, so the second click takes the no-mail-app path and shows a
        // toast.
        shadowOf(app).checkActivities(true);
        click(R.id.feedBack);
        assertEquals("邮箱不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reinitialiseAsksThenStopsTheTaskAndEmptiesTheLists() {
        runningTask();
        XGUtil.saveCacheList(oneRow(), app);
        XGUtil.saveHistoryList(oneRow(), app);
        click(R.id.ReInitialization);
        // A negative answer must change nothing: the cache list still holds its one row.
        answer(R.id.remind_negtive);
        assertEquals(1, XGUtil.loadCacheList(app).size());

        click(R.id.ReInitialization);
        // A positive answer stops the running task, empties the download, cache and history lists,
        // and sends the reload broadcast.
        answer(R.id.remind_positive);
        assertNull(XGApplication.currentUrl);
        assertEquals(0, XGUtil.loadList(app).size());
        assertEquals(0, XGUtil.loadCacheList(app).size());
        assertEquals(0, XGUtil.loadHistoryList(app).size());
        assertTrue(broadcastOffLineReload());
    }
}
