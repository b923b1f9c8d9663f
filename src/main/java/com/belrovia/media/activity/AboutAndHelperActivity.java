/*
 * Shows a titled screen with the app version and a JavaScript-enabled WebView, and loads the
 * bundled help page when the launching intent asks for it. The title and a numeric flag come from
 * a Bundle in the intent extra "bundle". Page start and end are reported to analytics on resume
 * and pause.
 */
package com.belrovia.media.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.belrovia.media.utils.JPushUtils;

import tv.danmaku.ijk.media.demo.R;

@ContentView(R.layout.activity_about_helper)
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class AboutAndHelperActivity extends Activity {
	@ViewInject(R.id.activity_webview_web)
	private WebView content;

	@ViewInject(R.id.activity_webview_title)
	private TextView title;

	@ViewInject(R.id.about_us_versions)
	private TextView about_us_versions;

	private final String name = "AboutAndHelperActivity";
	private int flag = -1;

	@OnClick(R.id.back_btn)
	private void backClick(View v) {
		finish();
	}

	/**
	 * The launching intent must carry the "bundle" extra with "title" and "flag". Only flag 1
	 * loads a page; any other value leaves the WebView blank.
	 */
	protected void initViews() {
		Bundle bundle = getIntent().getBundleExtra("bundle");
		String titleStr = bundle.getString("title");
		flag = bundle.getInt("flag");
		title.setText(titleStr);

		about_us_versions.setText("版本号："
				+ JPushUtils.GetVersion(getApplicationContext()));

		content.setWebViewClient(new MyWebViewClient());
		content.setWebChromeClient(new WebChromeClient());

		// Bypasses the WebView cache so the page is fetched fresh on each load.
		content.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		content.getSettings().setDomStorageEnabled(true);
		content.getSettings().setAllowFileAccessFromFileURLs(false);
		content.getSettings().setAllowUniversalAccessFromFileURLs(false);
		content.getSettings().setAllowFileAccess(true);
		content.getSettings().setDatabaseEnabled(true);
		content.getSettings().setJavaScriptEnabled(true);
		content.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		switch (flag) {
		case 1:
			content.loadUrl("file:///android_asset/help.html");
			 break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initViews, because the annotated view fields stay null until ViewUtils
		// fills them from the layout.
		ViewUtils.inject(this);
		initViews();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(name);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(name);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	class MyWebViewClient extends WebViewClient {
		/**
		 * Returning true marks every URL as handled here, so navigation never leaves this WebView
		 * for another app.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// the reinit link is swallowed, everything else is loaded in place
			if (!url.equals("xgconfig://reinit")) {
				view.loadUrl(url);
			}
			return true;
		}
	}
}
