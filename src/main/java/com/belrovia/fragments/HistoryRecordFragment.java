/*
 * Shows the saved playback history in a list, lets the user delete an entry or replay it, and
 * keeps the list in step with stored data. The host must be a MainActivity: onAttach loads the
 * list into mData, and onCreateView binds MyAdapter to it. Three paths reload mData from XGUtil
 * and refresh the adapter: the MyBroadCast receiver, a return from the player, and a delete, which
 * also saves the shortened list. Replay goes through playXG, which starts VideoPlayerActivity with
 * a local stream address.
 */
package com.belrovia.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovia.Util.UIHelper;
import com.belrovia.Util.XGUtil;
import com.belrovia.cache.Cache;
import com.belrovia.entity.Code;
import com.belrovia.views.RemindDialog;

import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

import tv.danmaku.ijk.media.demo.MainActivity;
import tv.danmaku.ijk.media.demo.R;
import tv.danmaku.ijk.media.demo.VideoPlayerActivity;
import tv.danmaku.ijk.media.demo.XGApplication;
import tv.danmaku.ijk.media.demo.XGConstant;

/********************************
 * 描述：历史记录页面
 * 
 *******************************/
public class HistoryRecordFragment extends BaseFragment {

	private ListView mListView;
	private static String TAG = "HistoryRecordFragment";
	private MainActivity mHomeActivity;
	public MyAdapter mAdapter;
	/**
	 * Shared by the adapter, the receiver and the delete handler, each of which replaces or
	 * changes it before calling notifyDataSetChanged.
	 */
	private List<Map<String, String>> mData;
	private MyBroadCast mBroadCast;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mHomeActivity = (MainActivity) activity;
		// Loaded here, before any view exists, so getCount has a list to size once the adapter is
		// attached.
		mData = XGUtil.loadHistoryList(mHomeActivity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBroadCast = new MyBroadCast();
		IntentFilter intentFilter = new IntentFilter(Cache.broad_history);
		// Registered on the host activity rather than the fragment, so the matching unregister in
		// onDestroy must use the same activity.
		mHomeActivity.registerReceiver(mBroadCast, intentFilter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View parentView = inflater.inflate(R.layout.fragment_history, container,
				false);
		mListView = (ListView) parentView.findViewById(com.fy.adsdk.demon.R.style.Base_TextAppearance_AppCompat_Widget_ActionMode_Title);
		mAdapter = new MyAdapter();
		mListView.setAdapter(mAdapter);
		return parentView;
	}

	public void playXG(String url, int code, String title) {
		try {

			String allurl = URLDecoder.decode(url, "UTF-8");
			Log.v("chuifeng", "allurl---" + allurl);
			String adurl;
			String referurl;

			adurl = XGConstant.AdUrl;
			referurl = "xghome://home";
			String[] urls = allurl.split("\\|");
			if (urls.length == 3) {
				adurl = urls[1];
				referurl = urls[2];
			}
			String newurl = urls[0].replace("xg://", "ftp://");
			// The returned tid is stored on XGApplication so that other code can refer to the
			// started task.
			int tid = XGApplication.getp2p().P2Pdoxstart(newurl.getBytes("GBK"));
			XGApplication.tid = tid;
			Log.v("XGUtil", "playXG tid==" + tid);
			String currentUri = "http://127.0.0.1:8083/" + Uri.parse(newurl).getLastPathSegment();
			Intent vintent = new Intent(mHomeActivity, VideoPlayerActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putString("uri", currentUri);
			mBundle.putString("refer", referurl);
			mBundle.putString("ad", adurl);
			mBundle.putString("newurl", newurl);
			mBundle.putString("title", title);
			Log.v("XGUtil", currentUri + "..." + referurl + "..." + adurl);
			vintent.putExtras(mBundle);
			// Any exception from decoding, encoding or starting the task is caught below, so a bad
			// url opens no player and a toast says so.
			startActivityForResult(vintent, code);

		} catch (Exception e) {
			e.printStackTrace();
			UIHelper.ToastMessage(mHomeActivity, "播放失败");
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The player may have changed the stored history, so the list is reloaded before the
		// adapter is told to redraw.
		mData = XGUtil.loadHistoryList(mHomeActivity);
		mAdapter.notifyDataSetChanged();
		Intent intent = new Intent(Cache.broad_offLine);
		intent.putExtra("type", 1);
		mHomeActivity.sendBroadcast(intent);
		XGApplication.threadRun = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mHomeActivity.unregisterReceiver(mBroadCast);
	}
	
	/*****************************
	 * 描述：重新加载历史记录数据并刷新列表
	 * 
	 * 
	 *****************************/
	public class MyBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Replaces mData with a fresh load, so the adapter reads the new list on its next
			// pass.
			mData = XGUtil.loadHistoryList(mHomeActivity);
			mAdapter.notifyDataSetChanged();
			
		}
		
	}

	/******************************* 内部类：listview数据适配器 ********************************/
	public class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the map; rows read mData directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder mHolder;
			if (convertView == null) {
				convertView = View.inflate(mHomeActivity,
						R.layout.item_history, null);
				mHolder = new ViewHolder();
				mHolder.layout_delete = (LinearLayout) convertView
						.findViewById(R.id.item_history_delete);
				mHolder.time = (TextView) convertView
						.findViewById(R.id.item_history_playtime);
				mHolder.title = (TextView) convertView
						.findViewById(R.id.item_history_title);
				mHolder.layout_play = (Button) convertView
						.findViewById(R.id.item_history_play);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
				convertView.setTag(mHolder);
			}

			final Map<String, String> mapData = mData.get(position);
			mHolder.address = mapData.get("url");
			String dur = mapData.get("duration");
			// Stored duration is in milliseconds, so "125000" gives 125 seconds; a missing or
			// non-numeric value makes parseInt throw NumberFormatException.
			int duration = Integer.parseInt(dur) / 1000;
			mHolder.time.setText("播放位置:" + caluteTime(duration));
			mHolder.title.setText(mapData.get("title"));
			// 删除
			mHolder.layout_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					new RemindDialog.Builder(mHomeActivity).setTitle("提示")
							.setMessage("确定删除该记录吗?")
							.setNegtive("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).setPositive("删除", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// Uses the position captured when this row was bound, then
									// saves the list and redraws so the stored and shown data
									// match.
									mData.remove(position);
									XGUtil
											.saveHistoryList(mData,
													mHomeActivity);
									mAdapter.notifyDataSetChanged();
								}
							}).createDialog()
							.show();
				}
			});
			// 播放
			mHolder.layout_play.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The current task is stopped before playXG starts a new one.
					XGUtil.stopTask(mHomeActivity);
					playXG(mHolder.address, Code.SEARCHFFRAGMENT_CODE,
							mapData.get("title"));
				}
			});

			return convertView;
		}

		/**
		 * For 125 seconds the second branch gives mm 2 and ss 5, "第2分5秒处"; for 3725 the third
		 * gives 1, 2, 5; values of 86400 or more match no branch and return null.
		 */
		private String caluteTime(int time) {
			String s = null;
			// 60s
			if (time <= 60) {
				s = "第" + time + "秒处";

			}
			// 1小时
			else if (time <= 3600) {
				int mm = time / 60;
				int ss = time % 60;
				s = "第" + mm + "分" + ss + "秒处";
			}
			// 1天
			else if (time < 86400) {
				int hh = time / 3600;
				int mm = time % 3600 / 60;
				int ss = (time % 3600) % 60;
				s = "第" + hh + "时" + mm + "分" + ss + "秒处";
			}
			return s;
		}

/**************************************** ViewHolder ***************************************/
		class ViewHolder {
			public LinearLayout layout_delete;
			public TextView time;
			public TextView title;
			public Button layout_play;
			/**
			 * Holds the row's stored url so the play handler reads the value bound with this row.
			 */
			public String address;
		}
	}
}
