/*
 * Builds the reinitialize dialog: confirming clears the download state through XGUtil and
 * broadcasts so listening pages reload, while cancelling only dismisses.
 */
package com.belrovia.media.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.belrovia.media.views.RemindDialog;

import java.util.ArrayList;
import java.util.Map;

public class Tools {

	/**
	 * Asks first; on confirm stops the running task and empties the downloading, finished and
	 * play-record lists, then tells the download pages to reload.
	 */
	public static void showReinitDia(final Activity activity) {
		RemindDialog.Builder builder = new RemindDialog.Builder(activity);
		builder.setTitle("重新初始化");
		builder.setMessage("将停止当前下载并清空下载列表、已完成和播放记录，确定吗？");
		builder.setPositive("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The task is stopped before the lists are emptied; stopTask may save the
				// downloading list with a stopped row, and the next line overwrites it with an
				// empty list.
				XGUtil.stopTask(activity);
				XGUtil.saveList(new ArrayList<Map<String, String>>(), activity);
				XGUtil.saveCacheList(new ArrayList<Map<String, String>>(), activity);
				XGUtil.saveHistoryList(new ArrayList<Map<String, String>>(), activity);
				Intent intent = new Intent(Cache.broad_offLine);
				// type 1 is the same extra stopAll sends on this broadcast; the second broadcast
				// carries no extras.
				intent.putExtra("type", 1);
				activity.sendBroadcast(intent);
				activity.sendBroadcast(new Intent(Cache.broad_alreadyDown));
			}
		});
		builder.setNegtive("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.createDialog().show();
	}
}
