package com.belrovia.media.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.belrovia.media.constants.AppConstants;
import com.belrovia.media.application.XGApplication;
import com.belrovia.media.utils.Cache;
import com.belrovia.media.utils.FileUtil;
import com.belrovia.media.utils.StringUtils;
import com.belrovia.media.utils.TimeUtils;
import com.belrovia.media.utils.ToastUtils;
import com.belrovia.media.utils.XGUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.SystemTool;

import tv.danmaku.ijk.media.demo.R;

@ContentView(R.layout.activity_download_by_url)
public class AddDownUrlActivity extends Activity {
	@ViewInject(R.id.activity_downurl_et)
	private EditText edit;

	private final String name = "AddDownUrlActivity";

	@OnClick(R.id.back_btn)
	private void BackClick(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(getApplicationContext().INPUT_METHOD_SERVICE);

		// Hides the keyboard only when the input method manager reports it active.
		if (imm.isActive()) {
			SystemTool.hideKeyBoard(this);
		}
		finish();
	}

	@OnClick(R.id.submit)
	private void SubmitClick(View v) {
		// Drops a tap that follows the previous one too quickly, so one address is not submitted
		// twice.
		if (TimeUtils.isFastDoubleClick()) {
			return;
		}

		Map<String, String> eventMap = new HashMap<String, String>();
		eventMap.put(AppConstants.EVENT_ADD_URL_SUBMIT, AppConstants.EVENT_ADD_URL_SUBMIT);
		MobclickAgent.onEvent(mContext, AppConstants.EVENT_ADD_URL, eventMap);

		String url = edit.getText().toString().trim();
		if (!StringUtils.isEmpty(edit.getText().toString().trim())) {
			SystemTool.hideKeyBoard(mContext);

			// Any other non-empty address is ignored with no task, toast or broadcast.
			if (url.startsWith("ftp://") || url.startsWith("xg://")
					|| url.startsWith("xgplay://")) {
				try {
					XGUtil.stopTask(mContext);
					url = url.replace("xg://", "ftp://");
					if (url.contains("xgplay://")) {
						url = url.replace("xgplay://", "ftp://");
					}
					// The client takes the URL as GBK bytes and returns a task index. The value -1
					// means the file is already complete, and the method returns before the list
					// or any broadcast is touched.
					XGApplication.pageIndex = XGApplication.getP2PClient().startTask(
							url.getBytes("GBK"));
					if (XGApplication.pageIndex == -1) {
						ToastUtils.show(mContext,"当前影片已经下载完成,请在缓存-已完成 中查看");
						return;
					}

					// 如果在目前有这个的下载，则修改
					List<Map<String, String>> listTmp = XGUtil
							.loadList(mContext);
					boolean haveFlag = false;
					for (int i = 0; i < listTmp.size(); i++) {
						Map<String, String> itemMap = listTmp.get(i);
						String tmpUrl = itemMap.get("url");
						if (tmpUrl.equals(url)) {
							long downloaded = XGApplication.getP2PClient().getDownloadedSize(
									XGApplication.pageIndex);
							long fileSize = XGApplication.getP2PClient()
									.getFileSize(XGApplication.pageIndex);
							// Progress is stored in tenths of a percent: 250 of 1000 bytes gives
							// 250*1000/1000 = 250. A zero size is checked first to avoid dividing
							// by zero.
							if (fileSize == 0) {
								itemMap.put("percent", "0");
							} else {
								itemMap.put("percent", (int) ((downloaded * 1000) / (fileSize)) + "");
							}

							itemMap.put("info",
									FileUtil.getSize(downloaded) + '/'
											+ FileUtil.getSize(fileSize));
							itemMap.put("running", "started");
							itemMap.put("tid",
									String.valueOf(XGApplication.pageIndex));
							itemMap.put("speed_info", "--KB");
							itemMap.put("movieId", "0");
							XGApplication.isDownTask = true;

							XGApplication.selectedIndex = i;
							XGApplication.currentUrl = url;
							XGApplication.isPlayingMovie = false;
							XGUtil.saveList(listTmp, mContext);
							haveFlag = true;
							break;
						}
					}

					// 如果本地列表中之前没有该记录，则重新添加
					if (!haveFlag) {
						Map<String, String> item = new HashMap<String, String>();
						long downloaded = XGApplication.getP2PClient().getDownloadedSize(
								XGApplication.pageIndex);
						long fileSize = XGApplication.getP2PClient().getFileSize(
								XGApplication.pageIndex);
						item.put("info", FileUtil.getSize(downloaded) + '/'
								+ FileUtil.getSize(fileSize));

						item.put("percent", fileSize == 0 ? "0"
								: (int) ((downloaded * 1000) / (fileSize)) + "");
						item.put("url", url);

						Uri uri = Uri.parse(url);
						String title = uri.getLastPathSegment();
						item.put("title", title);
						item.put("speed_info", "--KB");
						item.put("running", "started");
						item.put("tid",
								String.valueOf(XGApplication.pageIndex));
						item.put("movieId", "0");
						listTmp.add(item);
						XGApplication.isDownTask = true;
						// The entry was just appended, so its position is size - 1.
						XGApplication.selectedIndex = listTmp.size() - 1;
						XGApplication.currentUrl = url;
						XGApplication.isPlayingMovie = false;
						XGUtil.saveList(listTmp, mContext);
					}

					// 标记下载状态并通知刷新列表
					XGApplication.isDownloading = true;
					ToastUtils.show(mContext,"已加入缓存列表");
					XGApplication.isDownloading = true;
					XGApplication.inForeground = true;
					XGApplication.isPlayingMovie = true;

					// Sent whether the entry was updated or added: the offline-list action with
					// type 1, then the history action.
					Intent intent = new Intent(Cache.broad_offLine);
					intent.putExtra("type", 1);
					AddDownUrlActivity.this.sendBroadcast(intent);
					AddDownUrlActivity.this.sendBroadcast(new Intent(
							Cache.broad_history));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					KJLoger.debug("下载出现异常");
				}

			}
		} else {
			// Empty or whitespace-only input only shows a toast asking for the address again.
			ToastUtils.show(this,"请重新输入下载地址");
		}

	}

	protected void initViews() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		XGApplication.isDownloading = true;
		XGApplication.inForeground = true;
		XGApplication.isPlayingMovie = true;

		Intent intent = new Intent(Cache.broad_offLine);
		intent.putExtra("type", 1);
		AddDownUrlActivity.this.sendBroadcast(intent);
		AddDownUrlActivity.this.sendBroadcast(new Intent(Cache.broad_history));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		mContext = this;
		initViews();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(name);
		MobclickAgent.onPause(mContext);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Map<String, String> eventMap = new HashMap<String, String>();
		eventMap.put(AppConstants.EVENT_ADD_URL, AppConstants.EVENT_ADD_URL);
		MobclickAgent.onEvent(mContext, AppConstants.EVENT_ADD_URL, eventMap);

		MobclickAgent.onPageStart(name);
		MobclickAgent.onResume(mContext);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Holds this activity; it is null until onCreate assigns it.
	 */
	protected Activity mContext;
}
