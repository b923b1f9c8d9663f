/*
 * Keeps the list of offline downloads that XGUtil.loadList returns and lets the user start, pause,
 * delete or play each entry, with live progress for the one active download. Only one task runs at
 * a time. Its URL, row index and flags live in static XGApplication fields that the click
 * handlers, the receiver and the poller all read and write. A background thread posts
 * MSG_UPDATE_TASK every second to mUpdateHandler, which refreshes the active row on the UI thread.
 * When the download completes, the entry moves to the cache list. Every change to mData is written
 * back with XGUtil.saveList.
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
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrovia.Util.FileUtil;
import com.belrovia.Util.SDUtils;
import com.belrovia.Util.UIHelper;
import com.belrovia.Util.XGUtil;
import com.belrovia.cache.Cache;
import com.belrovia.entity.Code;
import com.belrovia.p2p.P2PClass;
import com.belrovia.views.RemindDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tv.danmaku.ijk.media.demo.MainActivity;
import tv.danmaku.ijk.media.demo.R;
import tv.danmaku.ijk.media.demo.VideoPlayerActivity;
import tv.danmaku.ijk.media.demo.XGApplication;
import tv.danmaku.ijk.media.demo.XGConstant;

public class OffLineDownFragment extends BaseFragment
{
	private String TAG = "OffLineDownFragment";
	/**
	 * Each map holds string values under tid, url, title, info, speed_info, percent and running.
	 * List order is row order, and XGApplication.downTaskPosition indexes into this list.
	 */
	public List<Map<String, String>> mData;
	public boolean isInit = false;
	public MyAdapter mAdapter;
	public ListView mListView;
	public List<MyAdapter.ViewHolder> mHolderArrayList;
	public int position;
	private int currentTid = -1;
	private String currentAddress = null;
	private MyBroadCast mBroadCast;
	private MainActivity mHomeActivity;
	private TextView notice_tv;
	public boolean flag = false;
	/**
	 * Set by updateProgressPartly on each poll and reused by the pause paths, so a paused row
	 * shows the sizes from the most recent poll.
	 */
	private long dsize = 0, fsize = 0, tsize = 0; // 已下载大小，文件大小
	private long totalSize = 0; // 手机存储总容量
	private int currentPosition; // 当前下载任务所在列表中的位置
	private static final int MSG_SHOW_UPDATE_DIALOG = 1;
	private static final int MSG_SHOW_TOAST = 2;
	private static final int MSG_UPDATE_AVAIL = 3;
	private static final int MSG_UPDATE_TASK = 4; // 更新任务进度栏
	/**
	 * Ends the polling loop once onDestroy clears it; XGApplication.threadRun only decides whether
	 * a running loop posts updates.
	 */
	private volatile boolean threadRun = true;

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The host must be a MainActivity, otherwise the cast throws ClassCastException.
		mHomeActivity = (MainActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mData = XGUtil.loadList(mHomeActivity);
		mBroadCast = new MyBroadCast();
		IntentFilter intentFilter = new IntentFilter(Cache.broad_offLine);
		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// fragment.
		mHomeActivity.registerReceiver(mBroadCast, intentFilter);
		totalSize = SDUtils.getSDTotalSize(mHomeActivity);
		// One polling thread for the fragment's life; onDestroy ends it.
		startThread();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View parentView = inflater.inflate(R.layout.fragment_offline,
				container, false);
		initListView(parentView);
		Log.v(TAG, "onCreateView()");
		return parentView;
	}

	private void initListView(View view)
	{
		mListView = (ListView) view.findViewById(R.id.listView);
		mAdapter = new MyAdapter(); // 初始化
		mListView.setAdapter(mAdapter);
		notice_tv = (TextView) view.findViewById(R.id.notice_tv);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		Log.v(TAG, "onPause");
	}

	public class MyAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			// Counts whatever list mData currently points to, so reloads must reassign mData
			// before calling notifyDataSetChanged.
			return mData.size();
		}

		@Override
		public Object getItem(int position)
		{
			Log.v(TAG, "getItem()--" + position);
			// Returns the index itself rather than the entry map.
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup container)
		{
			Log.v(TAG, "getView()---" + position);
			ViewHolder mHolder;
			if (convertView == null)
			{
				mHolder = new ViewHolder();
				convertView = LayoutInflater.from(mHomeActivity).inflate(
						R.layout.item_offline, container, false);
				mHolder.layout_cover = (Button) convertView
						.findViewById(R.id.layout_cover);
				mHolder.title = (TextView) convertView
						.findViewById(R.id.list_item_title);
				mHolder.percent = (ProgressBar) convertView
						.findViewById(R.id.percent);
				mHolder.layout_run = (LinearLayout) convertView
						.findViewById(R.id.layout_run);
				mHolder.iv_run = (ImageView) convertView
						.findViewById(R.id.iv_run);
				mHolder.tv_run = (TextView) convertView
						.findViewById(R.id.tv_run);
				mHolder.layout_delete = (LinearLayout) convertView
						.findViewById(R.id.layout_delete);
				mHolder.speed_info = (TextView) convertView
						.findViewById(R.id.speed_info);
				mHolder.info = (TextView) convertView
						.findViewById(R.id.list_item_info);

				convertView.setTag(mHolder); // 用ViewHolder对象来保存一些在创建view对象已经获得的数据(保存恢复上下文)
			} else
			{
				mHolder = (ViewHolder) convertView.getTag(); // getTag方法返回的对象就是设置给它的那个ViewHolder对象
				convertView.setTag(mHolder);
			}

			final Map<String, String> mapData = mData.get(position);
			// A non-numeric tid throws NumberFormatException; finished entries carry "-1".
			int tid = Integer.valueOf(mapData.get("tid"));
			// 从int字符串到int类型
			mHolder.tid = tid;
			mHolder.position = position;
			mHolder.address = mapData.get("url");
			mHolder.title.setText(mapData.get("title"));
			mHolder.info.setText(mapData.get("info"));
			mHolder.speed_info.setText(mapData.get("speed_info"));
			// Progress is stored per mille, so 1000 means the whole file.
			mHolder.percent.setProgress(Integer.valueOf(mapData.get("percent")));
			final String runState = mapData.get("running");
			if (runState.equals("stopped"))
			{
				mHolder.iv_run.setBackgroundResource(R.drawable.border);
				mHolder.tv_run.setText("开始下载");
			} else if (runState.equals("started"))
			{
				mHolder.iv_run.setBackgroundResource(R.drawable.back);
				mHolder.tv_run.setText("暂停下载");
			}

			// The listeners read holder.address at click time, but position and runState are fixed
			// when the row is bound. notifyDataSetChanged rebinds the rows after each change,
			// which keeps these values current.
			final ViewHolder holder = mHolder;
			mHolder.layout_run.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (runState.equals("started")) // 当前状态为下载中
					{
						try
						{
							XGApplication.getp2p().P2Pdoxpause(
									holder.address.getBytes("GBK"));
						} catch (UnsupportedEncodingException e)
						{
							e.printStackTrace();
						}
						XGApplication.downTaskUrl = null;
						currentPosition = -1;
						XGApplication.isDownTask = false;
						XGApplication.downTaskPosition = -1;
						XGApplication.threadRun = false; // 停止调度信息线程
						// dsize and fsize come from the last poll. For example, dsize 512 and
						// fsize 2048 give 1000*512/2048 = 250.
						Map<String, String> data = mData.get(position);
						data.put("running", "stopped");
						data.put("speed_info", "--KB/s");
						data.put("info", FileUtil.getSize(dsize) + "/"
								+ FileUtil.getSize(fsize));
						if (fsize == 0)
						{
							data.put("percent", "0");
						} else
						{
							data.put("percent",
									((int) (1000 * dsize / fsize)) + "");
						}
						XGUtil.saveList(mData, mHomeActivity);
						mAdapter.notifyDataSetChanged();
					} else if (runState.equals("stopped")) // 当前状态为已暂停
					{
						try
						{
							// Only one task may download, so any other active task is paused and
							// its row marked stopped before this one starts.
							if (XGApplication.isDownTask) // 其他任务正在下载中，暂停
							{
								XGApplication.getp2p().P2Pdoxpause(
										XGApplication.downTaskUrl
												.getBytes("GBK"));
								Map<String, String> beforeData = mData
										.get(XGApplication.downTaskPosition);
								beforeData.put("running", "stopped");
								beforeData.put("speed_info", "--KB/s");
								beforeData.put(
										"info",
										FileUtil.getSize(dsize) + "/"
												+ FileUtil.getSize(fsize));
								if (fsize == 0)
								{
									beforeData.put("percent", 0 + "");
								} else
								{
									beforeData.put("percent",
											((int) (1000 * dsize / fsize))
													+ "");
								}
							}
							Log.v(TAG, "downTaskUrl==" + XGApplication.downTaskUrl + "..."
									+ holder.address);
							XGApplication.getp2p().P2Pdoxdownload(
									holder.address.getBytes("GBK"));
						} catch (UnsupportedEncodingException e)
						{
							e.printStackTrace();
						}
						// Records this row as the single active task, and setting
						// XGApplication.threadRun resumes the poller.
						currentPosition = position;
						XGApplication.downTaskUrl = holder.address;
						XGApplication.threadRun = true;
						XGApplication.downTaskPosition = position;
						flag = true;
						XGApplication.isDownTask = true;
						mData.get(position).put("running", "started");
						mAdapter.notifyDataSetChanged();
						XGUtil.saveList(mData, mHomeActivity);
					}
				}
			});

			mHolder.layout_delete.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					RemindDialog.Builder builder = new RemindDialog.Builder(
							mHomeActivity);
					builder.setTitle("提示")
							.setMessage("确定删除该记录吗?")
							.setNegtive("取消",
									new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(
												DialogInterface dialog,
												int which)
										{
											dialog.dismiss();
										}
									})
							.setPositive("删除",
									new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(
												DialogInterface dialog,
												int which)
										{
											dialog.dismiss();
											try
											{
												Log.v(TAG, holder.address
														+ "..."
														+ XGApplication.downTaskUrl + ".."
														+ XGApplication.isDownTask);
												// Deleting the active task pauses it and clears the
												// shared state. Deleting a row above the active one
												// shifts downTaskPosition down so it still points at
												// the same entry; for example, active 3 with row 1
												// deleted becomes 2.
												if (XGApplication.isDownTask
														&& holder.address
																.equals(XGApplication.downTaskUrl)) // 判断当前任务正在下载
												{
													XGApplication.getp2p()
															.P2Pdoxpause(
																	XGApplication.downTaskUrl
																			.getBytes("GBK"));
													flag = false;
													currentPosition = -1;
													XGApplication.downTaskUrl = null;
													XGApplication.downTaskPosition = -1;
													XGApplication.threadRun = false;
													XGApplication.isDownTask = false;
												} else if (XGApplication.isDownTask
														&& position < XGApplication.downTaskPosition)
												{
													XGApplication.downTaskPosition--;
												}
												mData.remove(position);
											} catch (UnsupportedEncodingException e)
											{
												Log.v(TAG, "UnsupportedEncodingException");
												e.printStackTrace();
											}

											try
											{
												// Asks the P2P layer to delete the downloaded data
												// for this URL.
												XGApplication
														.getp2p()
														.P2Pdoxdel(
																holder.address
																		.getBytes("GBK")); // 删除文件
											} catch (UnsupportedEncodingException e)
											{
												UIHelper.ToastMessage(
														mHomeActivity,
														"删除文件失败");
												e.printStackTrace();
											}
											mAdapter.notifyDataSetChanged();
											XGUtil.saveList(mData, mHomeActivity);
										}
									}).createDialog().show();
				}
			});

			mHolder.layout_cover.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Before playback, any running download is paused through stopTask.
					if (XGApplication.isInit) // 如果有任务正在下载，点击播放暂停下载任务
					{
						if (XGApplication.isDownTask)
						{
							stopTask();
						}
					}
					// The request code returns through onActivityResult, which reloads the list
					// and re-enables polling.
					playXG(holder.address, Code.SEARCHFFRAGMENT_CODE,
							mapData.get("title"));
				}
			});
			return convertView;
		}

		public final class ViewHolder
		{
			public TextView title;
			public Button playBtn;
			public Button runBtn;
			public Button deleteBtn;
			public TextView info;
			public ImageView iv_cover;
			public boolean running;
			public ProgressBar percent;
			public int position;
			public TextView speed_info;
			public int tid;
			public String address;
			public Button layout_cover;
			public LinearLayout layout_run;
			public LinearLayout layout_delete;
			public ImageView iv_run;
			public TextView tv_run;

		}
	}

	/**
	 * A type extra of 0 stops the active task and 1 reloads the list from storage. Other values,
	 * including the default -1, are ignored.
	 */
	public class MyBroadCast extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent data)
		{
			int type = data.getIntExtra("type", -1);
			if (type == 0)
			{
				stopTask();
			} else if (type == 1)
			{
				mData = XGUtil.loadList(mHomeActivity);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Updates only when the row is on screen; the child index is relative to the first visible
	 * row. For example, first visible 5 and position 7 give child 2. Sizes are read with the tid
	 * stored in that row's holder.
	 */
	private void updateProgressPartly(int position)
	{
		Log.v(TAG, "taskPosition == " + position);
		int firstVisiblePosition = mListView.getFirstVisiblePosition();
		int lastVisiblePosition = mListView.getLastVisiblePosition();

		if (position >= firstVisiblePosition
				&& position <= lastVisiblePosition)
		{
			View view = mListView.getChildAt(position - firstVisiblePosition);
			if (view.getTag() instanceof MyAdapter.ViewHolder)
			{
				MyAdapter.ViewHolder vh = (MyAdapter.ViewHolder) view.getTag();
				int tid = vh.tid;

				dsize = XGApplication.getp2p().P2Pgetdownsize(tid);
				fsize = XGApplication.getp2p().P2Pgetfilesize(tid);
				Log.v(TAG,
						"speed_info==" + dsize + "/" + fsize + "..."
								+ XGApplication.getp2p().P2Pgetspeed(tid));
				// Completion requires equal sizes and a non-zero file size, since fsize is 0 until
				// the size is known.
				if (dsize == fsize && fsize != 0)
				{
					flag = false;
					currentPosition = -1;
					XGApplication.downTaskUrl = null;
					XGApplication.isDownTask = false;
					XGApplication.downTaskPosition = -1;
					XGApplication.threadRun = false;
					Map<String, String> currentData = mData.get(position);
					currentData.put("speed_info", "下载完成");
					currentData.put("running", "finished");
					currentData.put("info", FileUtil.getSize(dsize) + "/"
							+ FileUtil.getSize(fsize));
					currentData.put("percent", "1000");
					// A tid of -1 marks the entry as finished; it is appended to the cache list
					// and removed from this list.
					currentData.put("tid", "-1");

					ArrayList<Map<String, String>> mCacheData = XGUtil
							.loadCacheList(mHomeActivity);
					mCacheData.add(currentData);
					XGUtil.saveCacheList(mCacheData, mHomeActivity);
					mData.remove(currentData);
					mAdapter.notifyDataSetChanged();
					XGUtil.saveList(mData, mHomeActivity);
					// Tells listeners of Cache.broad_alreadyDown that a download was moved to the
					// cache list.
					mHomeActivity.sendBroadcast(new Intent(Cache.broad_alreadyDown));
				} else
				{
					vh.speed_info.setText(FileUtil.getSize(XGApplication
							.getp2p().P2Pgetspeed(tid))
							+ "/s");
					if (fsize == 0)
					{
						// Replacing 0 with 1 avoids dividing by zero; the bar then shows 0 while
						// dsize is 0.
						fsize = 1;
					}
					vh.percent.setProgress((int) (1000 * dsize / fsize));
					vh.info.setText(FileUtil.getSize(dsize) + "/"
							+ FileUtil.getSize(fsize));
				}

			}
		}
	}

	/**
	 * The handler runs updateProgressPartly on the thread that created the fragment, so view
	 * updates happen there rather than on the polling thread.
	 */
	public Handler mUpdateHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case MSG_UPDATE_TASK:
				Log.v(TAG, "MSG_UPDATE_TASK");
				updateProgressPartly(XGApplication.downTaskPosition);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * The thread waits 2 s first. While XGApplication.threadRun is set, it posts one update per
	 * second and calls XGUtil.stopAll whenever Wi-Fi is not connected.
	 */
	private void startThread()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					Thread.sleep(2000);
					while (threadRun)
					{
						if (XGApplication.threadRun)
						{
							mUpdateHandler.obtainMessage(MSG_UPDATE_TASK)
									.sendToTarget();
							if (!P2PClass.isWifiConnected(mHomeActivity))
							{
								XGUtil.stopAll(mHomeActivity);
							}
						}
						Thread.sleep(1000);
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Log.v(TAG, "onActivityResult");
		// The player may have changed the stored list, so it is reloaded, polling is resumed and
		// Cache.broad_history is broadcast.
		mData = XGUtil.loadList(mHomeActivity);
		Log.v(TAG, "mData size--" + mData.size());
		mAdapter.notifyDataSetChanged();
		XGApplication.threadRun = true;
		mHomeActivity.sendBroadcast(new Intent(Cache.broad_history));
	}

	public void playXG(String url, int code, String title)
	{
		try
		{
			String allurl = URLDecoder.decode(url, "UTF-8");
			Log.v("xgdebug", "allurl---" + allurl);
			String adurl = XGConstant.AdUrl;
			String referurl = "xghome://home";
			String[] urls = allurl.split("\\|");
			if (urls.length == 3)
			{
				adurl = urls[1];
				referurl = urls[2];
			}
			String newurl = urls[0].replace("xg://", "ftp://");
			// The tid of the started stream is kept in XGApplication.tid.
			int tid = XGApplication.getp2p().P2Pdoxstart(newurl.getBytes("GBK"));
			XGApplication.tid = tid;
			Log.v("XGUtil", "playXG tid==" + tid);
			String currentUri = "http://127.0.0.1:8083/"
					+ Uri.parse(newurl).getLastPathSegment();
			Intent vintent = new Intent(mHomeActivity,
					VideoPlayerActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putString("uri", currentUri);
			mBundle.putString("refer", referurl);
			mBundle.putString("ad", adurl);
			mBundle.putString("newurl", newurl);
			mBundle.putString("title", title);
			Log.v("XGUtil", currentUri + "..." + referurl + "..." + adurl);
			vintent.putExtras(mBundle);

			startActivityForResult(vintent, code);
		} catch (Exception e)
		{
			e.printStackTrace();
			UIHelper.ToastMessage(mHomeActivity, "播放失败");
		}
	}

	/**
	 * Requires downTaskUrl to be non-null and downTaskPosition to be a valid index. The list is
	 * reloaded from storage before the active row is marked stopped and saved, so any unsaved
	 * in-memory edits are replaced.
	 */
	public void stopTask()
	{
		try
		{
			XGApplication.getp2p().P2Pdoxpause(
					XGApplication.downTaskUrl.getBytes("GBK"));
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		mData = XGUtil.loadList(mHomeActivity);
		Map<String, String> beforeData = mData
				.get(XGApplication.downTaskPosition);
		beforeData.put("running", "stopped");
		beforeData.put("speed_info", "--KB/s");
		beforeData.put("info",
				FileUtil.getSize(dsize) + "/" + FileUtil.getSize(fsize));
		if (fsize != 0)
		{
			beforeData.put("percent", (int) (1000 * dsize / fsize) + "");
		} else
		{
			beforeData.put("percent", "0");
		}

		XGApplication.isDownTask = false;
		XGApplication.downTaskUrl = null;
		XGApplication.threadRun = false;
		XGApplication.downTaskPosition = -1;
		flag = false;
		XGUtil.saveList(mData, mHomeActivity);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Unregistering pairs with onCreate. Clearing threadRun lets the polling loop exit.
		mHomeActivity.unregisterReceiver(mBroadCast);
		flag = false;
		threadRun = false;
	}
}
