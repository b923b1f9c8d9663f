/*
 * Shows a WebView browser for the text passed in the launch intent's "bundle" extra, under the
 * keys url and isSplashEnter. openUrl sorts that text into a player link, a URL with or without a
 * scheme, or a search query. The WebViewClient applies the same split to links followed in the
 * page, sending xg and ftp links to XGUtil.playXG and loading the rest in place. Leaving through
 * the back key, the back button or exit first starts AppHome when isSplashEnter was set.
 */
package com.belrovia.media.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.belrovia.media.constants.AppConstants;
import com.belrovia.media.application.XGApplication;
import com.belrovia.media.launcher.ActivityLauncher;
import com.belrovia.media.utils.RegexValidateUtils;
import com.belrovia.media.utils.ToastUtils;
import com.belrovia.media.utils.XGUtil;
import com.belrovia.media.views.ProgressWebView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.kymjs.kjframe.utils.KJLoger;

import tv.danmaku.ijk.media.demo.R;

/**
 * 浏览器
 */

@ContentView(R.layout.activity_browser)
public class BrowserActivity extends Activity {

    /**
     * Filled by ViewUtils.inject in onCreate; initViews configures it afterwards.
     */
    @ViewInject(R.id.activity_ie_webview)
    private ProgressWebView mWebView;

    /**
     * Shared by openUrl and the WebViewClient; it is incremented before each player call and
     * passed along with the link.
     */
    int count = 0;
    private Activity mContext;
    private String name = "BrowserActivity";

    /**
     * Steps back through the page history while there is one; only on the first page does it leave
     * the screen.
     */
    @OnClick(R.id.back)
    private void BackwordClick(View view) {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            if (isSplash) {
                ActivityLauncher.startActivity(mContext, AppHome.class, null);
            }
            finish();
        }
    }

    @OnClick(R.id.forword)
    private void ForwordClick(View view) {
        if (mWebView.canGoForward()) {
            mWebView.goForward();
        } else {
            Toast.makeText(getApplicationContext(), "已经是最后一页了,不能再后退了!", Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.refresh)
    private void RefreshClick(View view) {
        mWebView.reload();
    }

    @OnClick(R.id.collection)
    private void CollectionClick(View view) {
        ToastUtils.show(mContext, "已经收藏");
    }

    @OnClick(R.id.exit)
    private void ExitClick(View view) {
        if (isSplash) {
            ActivityLauncher.startActivity(mContext, AppHome.class, null);
        }
        finish();
    }

    /**
     * Static, so all instances share it and it holds the value from the most recently created one.
     */
    private static boolean isSplash = false;

    private String currentText = "";
    /**
     * Last URL sent to the WebView; static, so it outlives this activity instance.
     */
    private static String currentUrlString = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("bundle");
        // getBundleExtra returns null without the bundle, and getString returns null for a missing
        // url key; openUrl calls length on this text, so the launcher must supply both.
        currentText = bundle.getString("url");
        isSplash = bundle.getBoolean("isSplashEnter");
        mContext = this;
        initViews();
    }

    protected void initViews() {
        mWebView.setWebViewClient(new webViewClient());
        // LOAD_NO_CACHE sends every page load to the network.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Consumes back only while the WebView has history; otherwise the key falls through to
        // onKeyDown, which leaves the screen.
        mWebView.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
                    mWebView.goBack();
                    return true;
                }
                return false;
            }
        });
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        openUrl();
    }

    private void openUrl() {

        if (currentText.length() <= 0) {
            return;
        }

        if (currentText.indexOf("xg://") == 0 || currentText.indexOf("ftp://") == 0 || currentText.indexOf("xgplay://") == 0) {// 交给播放器播放的
            count++;
            XGUtil.playXG(currentText, mContext, count);
        } else if (currentText.indexOf("://") > 0 && currentText.indexOf("://") < 8) {
            // 使用已有的协议打开网址
            // 比如使用http https ftp等打开
            mWebView.loadUrl(currentText);
            currentUrlString = currentText;
        } else if (currentText.indexOf('.') > 0 && currentText.indexOf(' ') < 0 && (currentText.indexOf(".com") > 0 || currentText.indexOf(".net") > 0 || currentText.indexOf(".cn") > 0 || currentText.indexOf(".info") > 0 || currentText.indexOf(".cc") > 0) && currentText.indexOf("://") < 0) {
            // 加上http://协议打开网址
            mWebView.loadUrl("http://" + currentText);
            XGApplication.setLastPageUrl("http://" + currentText);
            currentUrlString = "http://" + currentText;
        } else if (RegexValidateUtils.checkUrl(currentText)) {
            // 没有协议时加上http://打开网址
            KJLoger.debug("网址多少" + currentText);
            if (!currentText.startsWith("http://") && !currentText.startsWith("https://")) {
                currentText = "http://" + currentText;
            }
            mWebView.loadUrl(currentText);
            XGApplication.setLastPageUrl(currentText);
            currentUrlString = currentText;

        } else {
            // 不是网址时进行搜索
            try {
                // URLEncoder with GBK turns each non-ASCII character into %XX escapes of its GBK
                // bytes and each space into a plus sign before the text is appended to SEARCH_URL.
                mWebView.loadUrl(AppConstants.SEARCH_URL + URLEncoder.encode(currentText, "GBK"));
                XGApplication.setLastPageUrl(AppConstants.SEARCH_URL + URLEncoder.encode(currentText, "GBK"));
                currentUrlString = AppConstants.SEARCH_URL + URLEncoder.encode(currentText, "GBK");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    class webViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            KJLoger.debug("url = " + url);
            if (url.startsWith("intent://") && url.contains("#Intent")) {
                String xg = "xg:";
                String replaceurl = url.substring(url.indexOf("//"), url.indexOf("#Intent"));
                url = xg + replaceurl;
                KJLoger.debug("截取后的url = " + url);
            }
            if (url.startsWith("xg://") || url.startsWith("ftp://")) {// 交给播放器播放的
                // Every xg/ftp link plays. count, shared with openUrl, goes to the player with it
                // and falls back to 0 once it passes 1.
                count++;
                if (count <= 1) {
                    XGUtil.playXG(url, mContext, count);
                } else {
                    count = 0;
                    XGUtil.playXG(url, mContext, count);
                }
                return true;
            } else {

                // 当前函数中使用webview直接加载
                currentUrlString = url;
                view.loadUrl(url);
                XGApplication.setLastPageUrl(url);
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // On a load error, a javascript: URL empties the document body, so the page content is
            // blanked.
            view.loadUrl("javascript:document.body.innerHTML=\"\"");
        }
    }


    /**
     * Back arrives here only when the WebView's key listener did not consume it, that is, with no
     * page history or when the WebView lacks focus. It leaves the same way as the exit button and
     * still passes the event to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (isSplash) {
                ActivityLauncher.startActivity(mContext, AppHome.class, null);
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
    }

    /**
     * Page end and session pause are reported to the analytics SDK, paired with the start and
     * resume calls in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(name);
        MobclickAgent.onPause(mContext);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(name);
        MobclickAgent.onResume(mContext);
    }
}
