/*
 * Tests UpdateCheckerUtils' update flow in Robolectric against a local HTTP server that each test
 * starts over a data folder before building its activity. A found update shows the new-version
 * dialog, and its positive button downloads the APK and starts the package installer. A finished
 * download leaves no progress receiver registered. With isTip set, an unchanged version gives a
 * toast and no dialog, while a raised version shows the dialog with the properties' content text.
 */
package com.belrovia.media.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerRule.await;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.belrovia.media.constants.AppConstants;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServerRule;
import tv.danmaku.ijk.media.demo.R;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    @Rule
    public StandInServerRule server = new StandInServerRule();

    /**
     * isTip is static and outlives each test, so it is cleared here; otherwise the third test's
     * true value would carry into later tests.
     */
    @After
    public void resetTip() {
        UpdateCheckerUtils.isTip = false;
    }

    /**
     * The server must run before the activity is built, so that the proxy properties are set
     * before any check is made.
     */
    private Activity start(File dataDir) {
        server.start(dataDir);
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Writes the properties of the data folder's only APK. */
    private static void setVersionCode(File dir, int versionCode) throws Exception {
        // Files.write truncates an existing file, so a second call replaces the served version
        // between two checks in the same test.
        Files.write(new File(dir, "app.apk.properties").toPath(),
                ("versionCode=" + versionCode + "\nversionName=v\ncontent=c\n").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Returns and removes the next startActivity the application recorded, or null when there is
     * none, which lets await poll until the installer intent appears.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void updateFoundShowsDialogThenDownloadsAndStartsInstaller() throws Exception {
        Activity activity = start(new File("stubs/server/data"));
        UpdateCheckerUtils.checkForDialog(activity, activity.getString(R.string.check_version_url));
        // Polling idles the main looper, so the background check's result is posted and the dialog
        // is shown.
        Dialog dialog = await(ShadowDialog::getLatestDialog);
        assertEquals("发现新版本", ((TextView) dialog.findViewById(R.id.remind_title)).getText().toString());

        // The installer intent's data path must name a file with exactly the bytes of the served
        // app-2.apk, and the click must also dismiss the dialog.
        dialog.findViewById(R.id.remind_positive).performClick();
        Intent install = await(UpdateCheckTest::nextStarted);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/app-2.apk").toPath()),
                Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aFinishedDownloadLeavesNoProgressReceiverBehind() throws Exception {
        server.start(new File("stubs/server/data"));
        // The rule points the HTTP proxy properties at the local server, so a request to this host
        // is answered from the data folder.
        UpdateCheckerUtils.NewDownLoad("http://m.videoapp.example/app-2.apk", AppConstants.UPDATE_ID);
        assertNotNull(await(UpdateCheckTest::nextStarted));
        // One more idle runs any work posted after the installer starts, such as unregistering the
        // receiver, before the receivers are counted.
        ShadowLooper.idleMainLooper();
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent("UPADTE_PROGRESS")).size());
    }

    @Test
    public void versionCodeEqualIsNoUpdateWithItsTipGreaterShowsTheDialog() throws Exception {
        File dir = tmp.newFolder();
        // The data folder holds a single three-byte APK whose properties are rewritten below.
        Files.write(new File(dir, "app.apk").toPath(), "apk".getBytes(StandardCharsets.UTF_8));
        setVersionCode(dir, 1);
        Activity activity = start(dir);
        // With version 1 served, no update is found; isTip makes the check show the toast instead
        // of staying silent.
        UpdateCheckerUtils.isTip = true;
        UpdateCheckerUtils.checkForDialog(activity, activity.getString(R.string.check_version_url));
        assertEquals("当前已经是最新版本", await(ShadowToast::getTextOfLatestToast));
        assertNull(ShadowDialog.getLatestDialog());

        // The same check, after the version is raised to 2, finds an update, and the dialog's
        // message is the properties' content value.
        setVersionCode(dir, 2);
        UpdateCheckerUtils.checkForDialog(activity, activity.getString(R.string.check_version_url));
        Dialog dialog = await(ShadowDialog::getLatestDialog);
        assertEquals("c", ((TextView) dialog.findViewById(R.id.remind_message)).getText().toString());
    }
}
