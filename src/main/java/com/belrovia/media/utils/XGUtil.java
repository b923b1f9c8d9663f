/*
 * Keeps three lists of string maps in the xg_lists preferences file and drives the P2P client.
 * load parses a stored JSON array into maps and save rebuilds the array; both are synchronized on
 * the class, so one list read or write finishes before the next starts. stopTask and stopAll pause
 * engine tasks, mark rows through markStopped and reset the download globals in XGApplication.
 * playXG starts a task, records it in history and opens the player, and PlayMovies handles
 * external links.
 */
package com.belrovia.media.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.belrovia.media.activity.LocalVideoPlayActivity;
import com.belrovia.media.application.XGApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 下载列表、缓存列表(已完成)、播放记录 | 播放
 * Each list is a JSON array of string maps in the preferences file "xg_lists".
 */
public class XGUtil {

	private static final String PREFS = "xg_lists";

	/** 正在下载 */
	public static List<Map<String, String>> loadList(Context context) {
		return load(context, "downList");
	}

	public static void saveList(List<Map<String, String>> list, Context context) {
		save(list, context, "downList");
	}

	/** 缓存-已完成 */
	public static ArrayList<Map<String, String>> loadCacheList(Context context) {
		return load(context, "cacheList");
	}

	public static void saveCacheList(List<Map<String, String>> list, Context context) {
		save(list, context, "cacheList");
	}

	/** 播放记录 */
	public static List<Map<String, String>> loadHistoryList(Context context) {
		return load(context, "historyList");
	}

	public static void saveHistoryList(List<Map<String, String>> list, Context context) {
		save(list, context, "historyList");
	}

	private static synchronized ArrayList<Map<String, String>> load(Context context, String key) {
		ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
		// A missing key reads as "[]", so the first load yields an empty list.
		String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "[]");
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				Map<String, String> map = new HashMap<String, String>();
				Iterator<String> keys = obj.keys();
				while (keys.hasNext()) {
					String name = keys.next();
					map.put(name, obj.getString(name));
				}
				list.add(map);
			}
		} catch (JSONException e) {
			// On bad JSON, rows parsed before the error are kept and the rest are dropped; the
			// caller sees no exception.
			e.printStackTrace();
		}
		return list;
	}

	private static synchronized void save(List<Map<String, String>> list, Context context, String key) {
		JSONArray array = new JSONArray();
		for (Map<String, String> map : list) {
			array.put(new JSONObject(map));
		}
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
		editor.putString(key, array.toString()).commit();
	}

	/**
	 * 停止正在下载的任务: pauses the active task (currentUrl, row selectedIndex), marks its row
	 * stopped and clears the globals. Nothing happens when no task runs.
	 */
	public static void stopTask(Context context) {
		if (!XGApplication.isDownTask || XGApplication.currentUrl == null) {
			return;
		}
		pause(XGApplication.currentUrl);
		List<Map<String, String>> list = loadList(context);
		// The index is checked against the list just loaded; when it is out of range the engine
		// task is still paused, but no row is updated or saved.
		if (XGApplication.selectedIndex >= 0 && XGApplication.selectedIndex < list.size()) {
			markStopped(list.get(XGApplication.selectedIndex));
			saveList(list, context);
		}
		XGApplication.currentUrl = null;
		XGApplication.selectedIndex = -1;
		XGApplication.isDownTask = false;
		XGApplication.isPlayingMovie = false;
	}

	/**
	 * 停止所有下载 (runs off the main thread): pauses every started task, and the downloading
	 * list reloads when one was stopped.
	 */
	public static void stopAll(Context context) {
		List<Map<String, String>> list = loadList(context);
		boolean stopped = false;
		for (Map<String, String> map : list) {
			if ("started".equals(map.get("running"))) {
				pause(map.get("url"));
				markStopped(map);
				stopped = true;
			}
		}
		// With no started row nothing is saved, reset or broadcast, so an idle call leaves the
		// list and globals alone.
		if (stopped) {
			XGApplication.currentUrl = null;
			XGApplication.selectedIndex = -1;
			XGApplication.isDownTask = false;
			XGApplication.isPlayingMovie = false;
			saveList(list, context);
			Intent intent = new Intent(Cache.broad_offLine);
			intent.putExtra("type", 1);
			context.sendBroadcast(intent);
		}
	}

	private static void pause(String url) {
		try {
			// The engine takes URLs as GBK bytes, the same encoding playXG passes to startTask.
			XGApplication.getP2PClient().pauseTask(url.getBytes("GBK"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private static void markStopped(Map<String, String> map) {
		map.put("running", "stopped");
		map.put("speed_info", "--KB/s");
		// tid must be a numeric string; a missing or non-numeric tid throws NumberFormatException
		// out of stopTask or stopAll.
		int tid = Integer.parseInt(map.get("tid"));
		long dsize = XGApplication.getP2PClient().getDownloadedSize(tid);
		long fsize = XGApplication.getP2PClient().getTotalSize(tid);
		map.put("info", FileUtil.getSize(dsize) + "/" + FileUtil.getSize(fsize));
		// Stored in tenths of a percent: 250 of 1000 bytes gives "250", i.e. 25.0%; a zero total
		// stores "0".
		map.put("percent", fsize == 0 ? "0" : (int) (dsize * 1000 / fsize) + "");
	}

	/**
	 * 播放: url is "link|ad|refer" (URL-encoded or not). The engine streams the ftp:// link at
	 * http://127.0.0.1:8083/<name>; the link goes to the top of the play history.
	 */
	public static void playXG(String url, Activity activity, int movieId) {
		try {
			// The whole string is URL-decoded before splitting, so an encoded separator (%7C)
			// still splits.
			String allurl = URLDecoder.decode(url, "UTF-8");
			String adurl = "";
			String referurl = "xghome://home";
			String[] urls = allurl.split("\\|");
			// Without exactly three parts the ad stays empty and the referer keeps its default;
			// only the first part is played.
			if (urls.length == 3) {
				adurl = urls[1];
				referurl = urls[2];
			}
			String newurl = urls[0].replace("xg://", "ftp://").replace("xgplay://", "ftp://");
			XGApplication.getP2PClient().startTask(newurl.getBytes("GBK"));
			String title = Uri.parse(newurl).getLastPathSegment();
			String currentUri = "http://127.0.0.1:8083/" + title;
			Log.v("XGUtil", currentUri + "..." + referurl + "..." + adurl);

			// 播放记录: the link moves to the top, keeping its last position
			List<Map<String, String>> history = loadHistoryList(activity);
			Map<String, String> item = new HashMap<String, String>();
			item.put("duration", "0");
			for (int i = 0; i < history.size(); i++) {
				if (url.equals(history.get(i).get("url"))) {
					// Reusing the removed map keeps its saved duration; a new entry starts at "0".
					item = history.remove(i);
					break;
				}
			}
			item.put("url", url);
			item.put("title", title);
			item.put("movieId", String.valueOf(movieId));
			history.add(0, item);
			saveHistoryList(history, activity);

			Intent vintent = new Intent(activity, LocalVideoPlayActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putString("uri", currentUri);
			mBundle.putString("refer", referurl);
			mBundle.putString("ad", adurl);
			mBundle.putString("newurl", newurl);
			mBundle.putString("title", title);
			mBundle.putString("url", url);
			vintent.putExtras(mBundle);
			activity.startActivityForResult(vintent, 0);
		} catch (Exception e) {
			// Any failure, from decoding to starting the activity, is only printed, so the caller
			// gets no signal that playback did not start.
			e.printStackTrace();
		}
	}

	/** 播放外部传入的链接 (xg://, xgplay://, ftp://); other intents are ignored. */
	public static void PlayMovies(Intent intent, Activity activity) {
		Uri data = intent.getData();
		if (data == null) {
			return;
		}
		String url = data.toString();
		if (url.startsWith("xg://") || url.startsWith("xgplay://") || url.startsWith("ftp://")) {
			// The running download is paused and its row saved before the new task starts.
			stopTask(activity);
			playXG(url.replace("xgplay://", "ftp://"), activity, 0);
		}
	}
}
