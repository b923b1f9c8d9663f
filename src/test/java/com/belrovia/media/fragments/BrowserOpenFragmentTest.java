/*
 * Robolectric tests for BrowserOpenFragment hosted in a bare FragmentActivity, covering its
 * address bar, WebView client, toolbar buttons, JavaScript bridge, history and collection screens,
 * and its server-fed hot keywords and channel lists. Every test calls start first: it builds the
 * host, commits the fragment synchronously, drains the main looper and captures the WebViewClient
 * that page and the routing tests call directly. Tests that need network data start
 * StandInServerRule on a data directory before start and poll with waitFor, because those results
 * arrive asynchronously. The view mode preference, when set before start, chooses which start
 * screen the fragment shows.
 */
package com.belrovia.media.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.belrovia.media.WebJsBridge;
import com.belrovia.media.activity.LocalVideoPlayActivity;
import com.belrovia.media.activity.UrlCollectionsActivity;
import com.belrovia.media.activity.UrlHistoryActivity;
import com.belrovia.media.constants.AppConstants;
import com.belrovia.media.db.CacheDao;
import com.belrovia.media.utils.ChannelDatas;
import com.belrovia.media.utils.HighjoinsDataUtils;
import com.belrovia.media.utils.NewHighJoinsUtils;
import com.belrovia.media.utils.PreferencesUtils;
import com.evvara.xo.pulltorefresh.PullToRefreshListView;

import java.io.File;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.kymjs.kjframe.KJBitmap;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServerRule;
import tv.danmaku.ijk.media.demo.R;

@RunWith(RobolectricTestRunner.class)
public class BrowserOpenFragmentTest {
    /**
     * Kept so tests can pause and resume the host, which is when the tab is expected to load a row
     * picked on another screen.
     */
    private ActivityController<FragmentActivity> controller;
    private FragmentActivity activity;
    private BrowserOpenFragment fragment;
    private WebViewClient client;
    /**
     * Only the tests that need server data start it, each on the data directory.
     */
    @Rule
    public StandInServerRule server = new StandInServerRule();

    private void start() {
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = controller.get();
        fragment = new BrowserOpenFragment();
        // commitNow attaches the fragment synchronously, so its views and mWebView exist on the
        // next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Runs whatever the fragment posted while starting, so the initial state is settled before
        // any assertion.
        ShadowLooper.idleMainLooper();
        // This is the client the fragment installed; tests call it directly to simulate page
        // events.
        client = shadowOf(fragment.mWebView).getWebViewClient();
    }

    private <T extends View> T v(int id) {
        // Unchecked cast: the caller's target type decides T.
        return (T) activity.findViewById(id);
    }

    private String loaded() {
        return shadowOf(fragment.mWebView).getLastLoadedUrl();
    }

    private void search(String text) {
        ((EditText) v(R.id.etSearch)).setText(text);
        v(R.id.search_Bus).performClick();
    }

    /** A page as the WebView reports it: started, then finished with its title. */
    private void page(String url) {
        // The history entry is pushed between start and finish, so the WebView has a current item
        // for the page when onPageFinished runs.
        client.onPageStarted(fragment.mWebView, url, null);
        shadowOf(fragment.mWebView).pushEntryToHistory(url); // its title is the url under Robolectric
        client.onPageFinished(fragment.mWebView, url);
    }

    private int icon() {
        // Returns the mipmap the ivDeleteText image was created from, which tells the loading
        // state apart from the finished state.
        return shadowOf(((ImageView) v(R.id.ivDeleteText)).getDrawable()).getCreatedFromResId();
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Waits through StandInServerRule.await, then asserts the condition, so giving up before
        // it holds fails the test.
        StandInServerRule.await(done);
        assertTrue(done.call());
    }

    @Test
    public void addressBarLoadsPagesAndHandsPlayerLinksToThePlayer() {
        start();
        // With no view mode set, the fragment loads its default home page at start.
        assertEquals("http://www.baidu.com", loaded());
        EditText et = v(R.id.etSearch);
        et.setText("example.com");
        // Only ACTION_DOWN is sent, and this key down alone triggers the load.
        et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("http://example.com", loaded());

        // onPageStarted copies the page URL into the bar and sets the stop-loading icon;
        // onPageFinished switches back to the refresh icon.
        client.onPageStarted(fragment.mWebView, "http://example.com/", null);
        assertEquals("http://example.com/", et.getText().toString());
        assertEquals(R.mipmap.tingzhishuaxin, icon());
        client.onPageFinished(fragment.mWebView, "http://example.com/");
        assertEquals(R.mipmap.shuaxin3, icon());
        // In the finished state the same button reloads the page.
        v(R.id.ivDeleteText).performClick();
        assertEquals(1, shadowOf(fragment.mWebView).getReloadInvocations());

        assertTrue(client.shouldOverrideUrlLoading(fragment.mWebView, "intent://v.example/a.mkv#Intent;scheme=xg;end"));
        Intent play = nextStarted();
        assertEquals(LocalVideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("xg://v.example/a.mkv", play.getStringExtra("url"));
        assertEquals("http://example.com", loaded());
    }

    @Test
    public void addressRoutingBranches() throws Exception {
        start();
        String[][] cases = {
                {"https://m.example.org/a?b=1", "https://m.example.org/a?b=1"},
                {"news.example.cn/page", "http://news.example.cn/page"},
                {"www.example.org/path", "http://www.example.org/path"},
                {"星际 穿越", AppConstants.SEARCH_URL_PREFIX + URLEncoder.encode("星际 穿越", "GBK")},
        };
        for (String[] c : cases) {
            search(c[0]);
            // The input is the assertion message, so a failing case names itself.
            assertEquals(c[0], c[1], loaded());
        }
        // xg, ftp and xgplay addresses each start the player with the unchanged URL in "url".
        for (String link : new String[]{"xg://v.example/1.mkv", "ftp://v.example/2.mkv", "xgplay://v.example/3.mkv"}) {
            search(link);
            assertEquals(link, nextStarted().getStringExtra("url"));
        }
        // The last load is still the search from the final case, so none of the three player links
        // reached the WebView.
        assertEquals(cases[3][1], loaded());
    }

    @Test
    public void finishedPagesGoToHistoryAndAHistoryRowOpensInTheTab() {
        start();
        search("example.com");
        page("http://example.com/");
        page("http://b.example/");
        // JS_history holds a single entry (a title line, a url line, then a blank line), while the
        // history table below gets a row for each of the two pages.
        assertEquals("http://example.com/\nhttp://example.com/\n\n", PreferencesUtils.getString(activity, "JS_history"));
        assertEquals(2, new CacheDao(activity, AppConstants.DB_HISTORY).findAll().size());

        // historyLL starts UrlHistoryActivity, and the test builds that screen from the same
        // intent so it can pick a row.
        v(R.id.historyLL).performClick();
        Intent intent = nextStarted();
        assertEquals(UrlHistoryActivity.class.getName(), intent.getComponent().getClassName());
        UrlHistoryActivity history = Robolectric.buildActivity(UrlHistoryActivity.class, intent).setup().get();
        ListView list = history.findViewById(R.id.url_history_lst);
        // Newest first, so row 0 is the second page.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("http://b.example/", ((TextView) row.findViewById(R.id.url_history_urls)).getText().toString());
        // Position 1 is the older page, example.com, and picking it finishes the history screen.
        list.performItemClick(null, 1, 1);
        assertTrue(history.isFinishing());

        // The pick reaches the tab only when the host resumes, and then the tab loads example.com.
        controller.pause().resume();
        assertEquals("http://example.com/", loaded());
    }

    @Test
    public void theStarSavesThePageAndACollectionOpensInTheTab() {
        start();
        search("c.example");
        page("http://c.example/");
        v(R.id.brow_souchangs).performClick();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        ((EditText) v(R.id.etSearch)).setText("");
        // With the bar emptied, the star shows a different toast, and the count of one below shows
        // it saved nothing.
        v(R.id.brow_souchangs).performClick();
        assertEquals("收藏为空!", ShadowToast.getTextOfLatestToast());

        v(R.id.favoriteLL).performClick();
        Intent intent = nextStarted();
        assertEquals(UrlCollectionsActivity.class.getName(), intent.getComponent().getClassName());
        UrlCollectionsActivity collections = Robolectric.buildActivity(UrlCollectionsActivity.class, intent).setup().get();
        ListView list = collections.findViewById(R.id.url_collections_lst);
        assertEquals(1, list.getAdapter().getCount());
        // Picks the only row with no view; as with history, the tab loads it on resume.
        list.performItemClick(null, 0, 0);
        controller.pause().resume();
        assertEquals("http://c.example/", loaded());
    }

    @Test
    public void barButtonsAndTheJsBridge() {
        start();
        search("example.com");
        // forwordLLs with nothing ahead only shows the toast.
        v(R.id.forwordLLs).performClick();
        assertEquals("已经是最后一页了,不能再前进了!", ShadowToast.getTextOfLatestToast());
        // search_scan goes back when the WebView can; otherwise it returns to the default home
        // page.
        shadowOf(fragment.mWebView).setCanGoBack(true);
        v(R.id.search_scan).performClick();
        assertEquals(1, shadowOf(fragment.mWebView).getGoBackInvocations());
        shadowOf(fragment.mWebView).setCanGoBack(false);
        v(R.id.search_scan).performClick();
        assertEquals("http://www.baidu.com", loaded());
        search("example.com");
        // ExitLLs also returns to the home page.
        v(R.id.ExitLLs).performClick();
        assertEquals("http://www.baidu.com", loaded());
        // net2workLL1 reloads the current page.
        v(R.id.net2workLL1).performClick();
        assertEquals(1, shadowOf(fragment.mWebView).getReloadInvocations());

        // The fragment registers a WebJsBridge under the JavaScript name "AppInterface", and its
        // methods act on the same WebView and preferences.
        WebJsBridge js = (WebJsBridge) shadowOf(fragment.mWebView).getJavascriptInterface("AppInterface");
        // reload and back are expected to call the WebView, so each counter reaches two, counting
        // the button presses above.
        js.reload();
        shadowOf(fragment.mWebView).setCanGoBack(true);
        js.back();
        assertEquals(2, shadowOf(fragment.mWebView).getGoBackInvocations());
        js.alert("你好");
        assertEquals(2, shadowOf(fragment.mWebView).getReloadInvocations());
        assertEquals("你好", ShadowToast.getTextOfLatestToast());
        // JS_history blocks are a title, a url and a blank line; deleteHistory removes the block
        // whose url matches, which leaves only B.
        PreferencesUtils.putString(activity, "JS_history", "A\nhttp://a/\n\nB\nhttp://b/\n\n");
        js.deleteHistory("http://a/");
        assertEquals("B\nhttp://b/\n\n", js.getHistory());
        js.clearHistory();
        assertEquals("", js.getHistory());
        js.playMovie("xg://v.example/m.mkv");
        assertEquals("xg://v.example/m.mkv", nextStarted().getStringExtra("url"));
    }

    @Test
    public void hotKeywordsComeFromTheServerAndATileOpensItsKeyword() throws Exception {
        server.start(new File("stubs/server/data"));
        start();
        final TextView tile = v(R.id.libro_hot3_tv1);
        // The tiles fill in once the keyword response arrives, so the test waits for the first
        // tile's text.
        waitFor(() -> "热门电影".equals(tile.getText().toString()));
        assertTrue(((TextView) v(R.id.libro_hot3_tv4)).getText().length() > 0);
        // Clicking a tile toasts its keyword and searches it like typed text, encoded in GBK after
        // SEARCH_URL_PREFIX.
        tile.performClick();
        assertEquals("当前 星际穿越", ShadowToast.getTextOfLatestToast());
        assertEquals(AppConstants.SEARCH_URL_PREFIX + URLEncoder.encode("星际穿越", "GBK"), loaded());
    }

    @Test
    public void channelPortalInViewModeOneLoadsAndPullsToRefresh() throws Exception {
        server.start(new File("stubs/server/data"));
        // With view mode "1" the fragment shows the pull-to-refresh channel list.
        PreferencesUtils.putString(org.robolectric.RuntimeEnvironment.getApplication(), AppConstants.PREF_VIEW_MODE, "1");
        start();
        final PullToRefreshListView ptr = v(R.id.mylistview);
        final ListView list = ptr.getRefreshableView();
        // Loaded means three adapter rows (the header and two channels) and a closed loading
        // dialog.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3 // header + 2 channels
                && !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The header ViewPager also gets one page from the server.
        waitFor(() -> fragment.viewPager.getAdapter() != null && fragment.viewPager.getAdapter().getCount() == 1);

        // Kept to prove that the refresh builds a new adapter instead of reusing this one.
        final BrowserOpenFragment.ChannelItemsAdapter first = fragment.channelAdapters;
        long t = 0;
        // A down, then moves of 30 px at a time to y=600, then an up, drag the list far enough to
        // trigger pull-down refresh; every event uses time 0.
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int y = 30; y <= 600; y += 30) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 600, 0));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // onPullDownToRefresh opened the dialog
        // A negative scrollY means the header is still held open while refreshing.
        assertTrue(ptr.getScrollY() < 0);
        waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // After the refresh the list is rebuilt with a new adapter, again with three rows.
        waitFor(() -> fragment.channelAdapters != first && list.getAdapter().getCount() == 3); // page 1 again
    }

    @Test
    public void aFailedChannelRequestClosesTheLoadingDialog() throws Exception {
        server.start(new File("stubs/server/data"));
        // The loading dialog opened at start must still close when its request fails.
        server.stop(); // the proxy refuses: the request fails
        PreferencesUtils.putString(org.robolectric.RuntimeEnvironment.getApplication(), AppConstants.PREF_VIEW_MODE, "1");
        start();
        waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void viewModeThreeOpensTheStartPage() {
        // View mode "3" loads this fixed start page instead of the home page.
        PreferencesUtils.putString(org.robolectric.RuntimeEnvironment.getApplication(), AppConstants.PREF_VIEW_MODE, "3");
        start();
        assertEquals("http://m.media-home.example/v2/", loaded());
    }

    @Test
    public void theSearchPanelStaysAtStartAndAfterBackWithNoHistory() {
        start();
        // At start the search panel is shown and the WebView container is hidden; a search swaps
        // them, and going back with no history swaps them back.
        assertEquals(View.VISIBLE, v(R.id.fragment2_search2).getVisibility());
        assertEquals(View.GONE, v(R.id.webview_mains).getVisibility());
        search("example.com");
        assertEquals(View.VISIBLE, v(R.id.webview_mains).getVisibility());
        v(R.id.search_scan).performClick();
        assertEquals(View.VISIBLE, v(R.id.fragment2_search2).getVisibility());
        assertEquals("http://www.baidu.com", loaded());
    }

    @Test
    public void enterSearchesOnceAndAnIntentLinkWithoutItsFragmentIsNoCrash() {
        start();
        EditText et = v(R.id.etSearch);
        et.setText("example.com");
        et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // The key up is sent as well, yet the text stays and only the one load is expected.
        et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals("example.com", et.getText().toString());
        assertEquals("http://example.com", loaded());
        client.shouldOverrideUrlLoading(fragment.mWebView, "intent://v.example/a.mkv");
        assertNull(nextStarted());
    }

    @Test
    public void channelRowsShowOnlyTheirOwnItemsAndSearchTheirEncodedNames() throws Exception {
        start();
        fragment.kjBitmap = new KJBitmap();
        // Channel a has three items, the first named "A&B 1"; channel b has a single item.
        List<ChannelDatas> channels = JSON.parseArray("[{channel:{name:'a'},channel_content:[{display_name:'A&B 1'},{},{}]},"
                + "{channel:{name:'b'},channel_content:[{}]}]", ChannelDatas.class);
        BaseAdapter adapter = fragment.new ChannelItemsAdapter(activity, channels);
        // Row 0 is channel a, and clicking its first item searches the display name with & and the
        // space encoded.
        View row = adapter.getView(0, null, null);
        row.findViewById(R.id.channel_mains1).performClick();
        assertEquals(AppConstants.SEARCH_URL_PREFIX + URLEncoder.encode("A&B 1", "GBK"), loaded());
        // Rebinding the same row view to channel b hides channel_mains1, so no item of channel a
        // shows through the reused view.
        adapter.getView(1, row, null);
        assertEquals(View.INVISIBLE, row.findViewById(R.id.channel_mains1).getVisibility());

        // The click below searches the display_name held in highjoinsUtilsList, and "C D" encodes
        // to "C+D".
        fragment.highjoinsUtilsList = JSON.parseArray("[{display_name:'C D'}]", HighjoinsDataUtils.class);
        fragment.new ChannleUrlsAdapter2(activity, Collections.singletonList(new NewHighJoinsUtils()), 0, 10)
                .getView(0, null, new GridView(activity)).findViewById(R.id.channel_mains).performClick();
        assertEquals(AppConstants.SEARCH_URL_PREFIX + "C+D", loaded());
    }
}
