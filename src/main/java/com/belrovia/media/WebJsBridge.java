/*
 * Exposes methods to JavaScript on a ProgressWebView page so the page can navigate, show toasts,
 * start video playback through XGUtil and edit a history string stored in preferences under
 * "JS_history". JavaScript calls arrive off the UI thread, so WebView and Toast work is posted
 * through runOnUiThread. History entries are separated by a blank line, and each entry is a first
 * line followed by a URL.
 */
package com.belrovia.media;

import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.belrovia.media.utils.PreferencesUtils;
import com.belrovia.media.utils.XGUtil;
import com.belrovia.media.views.ProgressWebView;

import junit.framework.Assert;

public class WebJsBridge {

	private ProgressWebView webView = null;
	private Activity activity = null;

	public WebJsBridge(Activity act, ProgressWebView wv) {
		webView = wv;
		this.activity = act;
	}

	/**
	 * 页面回退
	 */
	@JavascriptInterface
	public void back() {
		if (webView == null) {
			return;
		}

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (webView.canGoBack()) {
					// Loads the previous page from cache when possible; nothing here resets the
					// mode, so it stays in effect for later loads.
					webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
					webView.goBack();
				}
			}
		});
	}

	/**
	 * 页面前进
	 */
	@JavascriptInterface
	public void forward() {
		if (webView == null) {
			return;
		}

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (webView.canGoForward()) {
					webView.goForward();
				}
			}
		});
	}

	/**
	 * 页面刷新
	 */
	@JavascriptInterface
	public void reload() {
		if (webView == null) {
			return;
		}

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				webView.reload();
			}
		});
	}

	/**
	 * 回到历史记录中的第一个页面
	 */
	@JavascriptInterface
	public void gohome() {
		if (webView == null) {
			return;
		}

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Integer firstIndex = 0;
				Assert.assertNotNull(firstIndex);
				WebBackForwardList history = webView.copyBackForwardList();
				// Moves by minus the current index to reach entry 0: at index 3 this is
				// goBackOrForward(-3), and at index 0 it moves zero steps.
				webView.goBackOrForward(firstIndex - history.getCurrentIndex());
			}
		});

	}

	@JavascriptInterface
	public WebView getWebView() {
		return webView;
	}

	/**
	 * 提示框
	 * 
	 * @param msg
	 */
	@JavascriptInterface
	public void alert(final String msg) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity.getApplicationContext(), msg,
						Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * 播放web视频
	 * 
	 * @param url
	 */
	@JavascriptInterface
	public void playMovie(final String url) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				XGUtil.playXG(url, activity, 1);
			}
		});
	}
	/**
	 * 播放js传入的视频
	 * @param url
	 */
	@JavascriptInterface
	public void PlayVideo_Mi4(String url) {
		Log.e("-------count7", "getUrls:" + url);
		// Runs on the thread that delivers the JavaScript call instead of being posted to the UI
		// thread as playMovie is.
		XGUtil.playXG(url, activity, 1);
	}

	/**
	 * 获取历史记录
	 */

	@JavascriptInterface
	public String getHistory() {
		return PreferencesUtils.getString(activity, "JS_history");
	}

	/**
	 * 删除历史记录
	 */

	@JavascriptInterface
	public void deleteHistory(final String url) {
		String pre_history=PreferencesUtils.getString(activity, "JS_history").trim();
		String now_history=check_js_history(pre_history,url);
		PreferencesUtils.putString(activity, "JS_history",now_history);
	}

	/**
	 * 清空历史记录
	 */

	@JavascriptInterface
	public void clearHistory() {
		PreferencesUtils.putString(activity, "JS_history","");
	}
	/**
	 * Keeps entries whose text after the first newline differs from url. For "A\nu1\n\nB\nu2" and
	 * u2 the result is "A\nu1\n\n"; every kept entry gains a trailing blank line. An entry without
	 * a newline is compared whole, since indexOf gives -1 and the substring starts at 0.
	 */
	public String check_js_history(String history,String url){
		String[] entries=history.split("\\n\\n");
		String str="";
		for(int i=0;i<entries.length;i++){
			String entryUrl=entries[i].substring(entries[i].indexOf('\n')+1);
			if(!entryUrl.equals(url)){
				str=str+entries[i]+"\n\n";
			}
		}
		return str;
	}
}
