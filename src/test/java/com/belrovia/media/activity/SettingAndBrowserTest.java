/*
 * Robolectric tests drive SettingActivity and BrowserActivity through their views and check the
 * results through shadows: the next started activity, preference values, toasts and the URL the
 * WebView last loaded. The field activity holds whichever screen the current test built, and the
 * helpers next, click and answer all read it, so each test must build its activity before calling
 * them. open nests a URL in a Bundle under "url", puts that Bundle in the extra "bundle", builds a
 * BrowserActivity from the intent and returns the shadow of its WebView.
 */
package com.belrovia.media.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.belrovia.media.constants.AppConstants;
import com.belrovia.media.gesture_lockpsd_demo.GestureEditActivity;
import com.belrovia.media.utils.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.net.URLEncoder;

import tv.danmaku.ijk.media.demo.R;

@RunWith(RobolectricTestRunner.class)
public class SettingAndBrowserTest {
    /**
     * Set by each test or by open; every helper below acts on it.
     */
    private Activity activity;

    private String next() {
        // getNextStartedActivity consumes the intent, so a second call sees the following one or
        // null.
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Returns null when nothing was started, so callers can ignore the result of a click that
        // only finishes the screen.
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Clicks a view of the current activity and returns the class name of what that click started,
     * or null.
     */
    private String click(int id) {
        activity.findViewById(id).performClick();
        return next();
    }

    private void answer(int button) {
        // Clicks a button in the most recently shown dialog, so it must come after the click that
        // opened the dialog.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    private ShadowWebView open(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        // The URL travels nested, as a Bundle keyed "url" inside the extra "bundle", which is the
        // shape these tests expect BrowserActivity to read.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class).putExtra("bundle", bundle);
        // Reassigns activity, so later click and next calls target this browser.
        activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        return shadowOf((WebView) activity.findViewById(R.id.activity_ie_webview));
    }

    @Test public void settingRowsOpenTheirScreens() {
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("V1.0", ((TextView) activity.findViewById(R.id.GetVersions)).getText().toString());
        activity.findViewById(R.id.setting_uesr_helper).performClick();
        // Read directly rather than through click because the bundle extra is checked as well as
        // the class.
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("http://m.videoapp.example/help.html", help.getBundleExtra("bundle").getString("url"));
        assertEquals(AboutAndHelperActivity.class.getName(), click(R.id.setting_about));
        assertEquals(QuestionFeedBackActivity.class.getName(), click(R.id.setting_feedback));
        // The return value is dropped; back only has to finish the screen.
        click(R.id.setting_back);
        assertTrue(activity.isFinishing());
    }

    @Test public void settingSwitchesTakeEffectOnlyWhenConfirmed() {
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The switch changes nothing until the dialog is answered: the negative button leaves
        // "isOpen" false and the positive button sets it true.
        click(R.id.layout_config_check);
        answer(R.id.remind_negtive);
        assertFalse(PreferencesUtils.getBoolean(activity, "isOpen"));
        click(R.id.layout_config_check);
        answer(R.id.remind_positive);
        assertTrue(PreferencesUtils.getBoolean(activity, "isOpen"));
        // Confirming the lock row is expected both to start GestureEditActivity and to finish the
        // settings screen.
        click(R.id.layout_locKs_check);
        answer(R.id.remind_positive);
        assertEquals(GestureEditActivity.class.getName(), next());
        assertTrue(activity.isFinishing());
    }

    @Test public void browserOpensTheBundleUrlByTheBrowserTabRules() throws Exception {
        assertEquals("http://m.videoapp.example/help.html", open("http://m.videoapp.example/help.html").getLastLoadedUrl());
        assertEquals("http://example.com", open("example.com").getLastLoadedUrl());
        // Text that is not an address becomes a search: SEARCH_URL followed by the text
        // URL-encoded in GBK, so the space becomes "+".
        assertEquals(AppConstants.SEARCH_URL + URLEncoder.encode("星际 穿越", "GBK"), open("星际 穿越").getLastLoadedUrl());
        // A player-scheme URL is not loaded; it starts LocalVideoPlayActivity instead.
        open("xg://example/movie.mp4");
        assertEquals(LocalVideoPlayActivity.class.getName(), next());
    }

    @Test public void browserBarButtonsDoTheirJobs() {
        ShadowWebView web = open("http://m.videoapp.example/help.html");
        click(R.id.refresh);
        assertEquals(1, web.getReloadInvocations());
        // The freshly opened page has no history, so forword only produces the toast asserted
        // below.
        click(R.id.forword);
        assertEquals("已经是最后一页了,不能再后退了!", ShadowToast.getTextOfLatestToast());
        click(R.id.collection);
        assertEquals("已经收藏", ShadowToast.getTextOfLatestToast());
        click(R.id.exit);
        assertTrue(activity.isFinishing());
    }

    @Test public void browserPlaysEachPlayerLinkThatIsClicked() {
        ShadowWebView web = open("http://m.videoapp.example/help.html");
        // Each link goes through the client separately, so every player link must start its own
        // activity with that exact URL in "url".
        for (String link : new String[]{"xg://v.example/1.mkv", "xg://v.example/2.mkv"}) {
            // A null WebView is passed because player links are expected to start an activity
            // without using the view.
            web.getWebViewClient().shouldOverrideUrlLoading(null, link);
            assertEquals(link, shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        }
    }

    @Test public void browserLoadsAnIntentLinkWithoutItsFragmentAsItIs() {
        ShadowWebView web = open("http://m.videoapp.example/help.html");
        WebView view = (WebView) activity.findViewById(R.id.activity_ie_webview);
        // The real view is passed here, unlike above, because this URL is expected to be loaded
        // into it unchanged.
        web.getWebViewClient().shouldOverrideUrlLoading(view, "intent://v.example/a.mkv");
        assertEquals("intent://v.example/a.mkv", web.getLastLoadedUrl());
    }
}
