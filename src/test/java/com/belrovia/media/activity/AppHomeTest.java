/*
 * Robolectric tests of the start-up flow, each run after setUp has registered external storage
 * stats, set the download preference and granted the runtime permissions. Tests that need the
 * network start the server rule from a copy of the data folder whose settings file fixes the
 * update model, and they await results from background work before asserting. Navigation is
 * checked through the application's queue of started activities, which each read consumes, and tab
 * switches are flushed with idleMainLooper before fragment visibility is checked.
 */
package com.belrovia.media.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerRule.await;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;

import com.belrovia.media.application.XGApplication;
import com.belrovia.media.utils.Cache;
import com.belrovia.media.utils.PreferencesUtils;
import com.belrovia.media.utils.SDCardUtils;
import com.belrovia.media.utils.XGUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServerRule;
import tv.danmaku.ijk.media.demo.R;

/** The app's start: launcher, splash, AppHome with its tabs, links it is handed, the ads and the update check. */
@RunWith(RobolectricTestRunner.class)
public class AppHomeTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    @Rule
    public StandInServerRule server = new StandInServerRule();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Half the registered blocks are free and available, so code that queries StatFs on
        // external storage sees non-zero space.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);
        PreferencesUtils.putBoolean(app, "download_true", true);
        // Granted up front, so the activities run with these permissions already held.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
    }

    /** Serves a copy of the stand-in's data with the given update model. */
    private void serve(String updateModel) throws Exception {
        // Each call copies every data file into a new temporary folder and rewrites
        // settings.properties there, which leaves the shared data folder unchanged.
        File dir = tmp.newFolder();
        for (File f : new File("stubs/server/data").listFiles()) {
            Files.copy(f.toPath(), new File(dir, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Files.write(new File(dir, "settings.properties").toPath(),
                ("update_model=" + updateModel + "\n").getBytes(StandardCharsets.UTF_8));
        server.start(dir);
    }

    private Intent nextStarted() {
        // Each call removes the intent it returns, so repeated calls walk the queue and return
        // null once it is empty.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void launcherOpensSplashThenAppHomeOnTabZeroAndEachTabShowsItsFragment() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // The splash screen's first start is AppHome with a bundle extra flagging isFromLayout,
        // and the splash finishes itself.
        Intent next = nextStarted();
        assertEquals(AppHome.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBundleExtra("bundle").getBoolean("isFromLayout"));
        assertTrue(splash.isFinishing());

        ActivityController<AppHome> controller = Robolectric.buildActivity(AppHome.class, next).setup();
        AppHome home = controller.get();
        // On start, AppHome shows the download fragment, has not added the browser one, and
        // registers exactly one receiver for MESSAGE_RECEIVED_ACTION.
        assertTrue(home.down.isVisible());
        assertFalse(home.net.isAdded());
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(AppHome.MESSAGE_RECEIVED_ACTION)).size());

        // Each tab check idles the main looper first so the fragment transaction has run; the
        // browser tab must also have sent a clear_text broadcast at some point.
        home.bottom_group.check(R.id.tab_browser);
        ShadowLooper.idleMainLooper();
        assertTrue(home.net.isVisible());
        assertTrue(home.down.isHidden());
        boolean cleared = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            cleared |= Cache.clear_text.equals(sent.getAction());
        }
        assertTrue(cleared);
        home.bottom_group.check(R.id.netvpn);
        ShadowLooper.idleMainLooper();
        assertTrue(home.vpn.isVisible());
        assertTrue(home.net.isHidden());
        home.bottom_group.check(R.id.download_manager);
        ShadowLooper.idleMainLooper();
        assertTrue(home.down.isVisible());
        assertTrue(home.vpn.isHidden());

        // One back press only shows the exit prompt toast; destroying the activity afterwards must
        // unregister its receiver, which the count of 0 confirms.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();
        assertEquals(0, shadowOf(app).getReceiversForIntent(new Intent(AppHome.MESSAGE_RECEIVED_ACTION)).size());
    }

    @Test
    public void skippingTheSplashCountdownOpensAppHomeOnce() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Clears what setup already started, so the later reads only see starts caused by the
        // click.
        nextStarted();
        // today's ads are used up: the countdown runs without one
        PreferencesUtils.putString(app, "ad_daylong", String.valueOf(System.currentTimeMillis()));
        splash.checkAdShowNum();
        splash.findViewById(R.id.as_countdown).performClick();
        assertEquals(AppHome.class.getName(), nextStarted().getComponent().getClassName());
        // Running the looper 3 s ahead lets any pending countdown fire, and it must not start
        // AppHome a second time.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(nextStarted());
    }

    @Test
    public void aRestoredAppHomeKeepsItsTabsInsteadOfAddingNewOnes() {
        ActivityController<AppHome> first = Robolectric.buildActivity(AppHome.class).setup();
        first.get().bottom_group.check(R.id.tab_browser);
        ShadowLooper.idleMainLooper();
        Bundle state = new Bundle();
        first.saveInstanceState(state);
        // The state was saved after switching to the browser tab, so the restored activity must
        // reuse the two existing fragments, with the browser one visible, instead of adding new
        // ones.
        AppHome home = Robolectric.buildActivity(AppHome.class).setup(state).get();
        assertEquals(2, home.getSupportFragmentManager().getFragments().size());
        assertTrue(home.net.isVisible());
        assertTrue(home.down.isHidden());
    }

    @Test
    public void anXgLinkHandedToAppHomeReachesThePlayerOnStartAndOnANewIntent() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("xg://m.videoapp.example/movie.mp4"));
        ActivityController<AppHome> controller = Robolectric.buildActivity(AppHome.class, view).setup();
        // An xg VIEW intent makes AppHome start the player for a result, with the uri extra
        // rewritten to a local HTTP URL that keeps the path.
        Intent player = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(LocalVideoPlayActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8083/movie.mp4", player.getStringExtra("uri"));

        // newIntent on the running activity treats xgplay the same way; a plain http link and a
        // path with a broken %zz escape start nothing, so only the two played links reach the
        // history list.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("xgplay://m.videoapp.example/other.mp4")));
        player = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals("http://127.0.0.1:8083/other.mp4", player.getStringExtra("uri"));
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.videoapp.example/")));
        assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("xg://m.videoapp.example/a%zz.mp4")));
        assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());
        assertEquals(2, XGUtil.loadHistoryList(app).size());
    }

    @Test
    public void storedAdSettingsAreKeptAndOnlyANamedVideoAdIsDownloaded() throws Exception {
        serve("1");
        // The stored settings switch the video ad on and the pause ad off; AppHome must turn them
        // into the isShowAds, isShowDialog and jumpaddress preferences.
        PreferencesUtils.putString(app, app.getString(R.string.adsinfo),
                "{\"videoAd\":{\"videoUrl\":\"http://m.videoapp.example/movie.mp4\",\"adUrl\":\"http://j.example/\",\"show\":1},"
                        + "\"pauseAd\":{\"imgUrl\":\"http://m.videoapp.example/p.png\",\"adUrl\":\"\",\"show\":0}}");
        Robolectric.buildActivity(AppHome.class).setup();
        assertTrue(PreferencesUtils.getBoolean(app, "isShowAds"));
        assertFalse(PreferencesUtils.getBoolean(app, "isShowDialog"));
        assertEquals("http://j.example/", PreferencesUtils.getString(app, "jumpaddress"));
        // The ad file is saved under playerad with the file name taken from videoUrl; await waits
        // for the adloaded flag, and the file must then be as long as the source.
        final File ad = new File(SDCardUtils.getSavePath("playerad" + File.separator + "movie.mp4"));
        assertNotNull(await(() -> PreferencesUtils.getBoolean(app, "adloaded") ? ad : null));
        assertEquals(new File("stubs/server/data/movie.mp4").length(), ad.length());

        ad.delete();
        // With the video ad switched off, a new AppHome must clear isShowAds and not fetch the
        // file again; the sleep and the looper idle give any background download time to show up.
        PreferencesUtils.putString(app, app.getString(R.string.adsinfo), "{\"videoAd\":{\"show\":0}}");
        Robolectric.buildActivity(AppHome.class).setup();
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertFalse(PreferencesUtils.getBoolean(app, "isShowAds"));
        assertFalse(ad.exists());
    }

    @Test
    public void updateModelOneAsksFirstAndAnyOtherModelDownloadsAtOnce() throws Exception {
        serve("1");
        // Drops any cached response for the version check URL, so this AppHome requests it from
        // the server again.
        XGApplication.getKJHttp().removeCache(app.getString(R.string.check_version_url));
        Robolectric.buildActivity(AppHome.class).setup();
        // Model 1 must show a dialog and start no activity.
        assertNotNull(await(ShadowDialog::getLatestDialog));
        assertNull(nextStarted());
        server.stop();

        // Clears the last dialog, so the final null check only sees dialogs from the second run.
        ShadowDialog.reset();
        serve("2");
        Robolectric.buildActivity(AppHome.class).setup();
        // Model 2 starts an intent with the APK MIME type and shows no dialog.
        Intent install = await(this::nextStarted);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
