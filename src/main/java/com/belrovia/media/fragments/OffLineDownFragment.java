/*
 * Shows the in-progress download records, read and saved through XGUtil, and lets the user start,
 * pause, delete or play each one through the P2P client. On creation every "started" record is
 * reset to "stopped", a receiver for Cache.broad_offLine is registered, and a background thread
 * posts MSG_UPDATE_TASK once a second while XGApplication.isPlayingMovie is set. The handler
 * refreshes only the visible row at XGApplication.selectedIndex. When the downloaded size equals
 * the total, it moves the record to the cache list and broadcasts Cache.broad_alreadyDown. Row
 * clicks and the refresh share state through XGApplication's static fields (currentUrl,
 * selectedIndex, isDownTask, isPlayingMovie) and through this fragment's dsize and fsize.
 */
package com.belrovia.media.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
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

import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;
import com.belrovia.media.constants.AppConstants;
import com.belrovia.media.application.XGApplication;
import com.belrovia.media.utils.Cache;
import com.belrovia.media.utils.FileUtil;
import com.belrovia.media.utils.NetworkUtils;
import com.belrovia.media.utils.PreferencesUtils;
import com.belrovia.media.utils.SDUtils;
import com.belrovia.media.utils.XGUtil;
import com.belrovia.media.views.RemindDialog;
import com.belrovia.p2p.P2PClass;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.SystemTool;

import tv.danmaku.ijk.media.demo.R;

/**
 * desc:离线-正在下载
 * 
 */
public class OffLineDownFragment extends Fragment 
{
	private String name = OffLineDownFragment.class.getSimpleName();

	private String TAG = name;

	public boolean isInit = false;

	/** 正在下载的记录 */
	public List<Map<String, String>> mData;

	public ListView mListView;

	public MyAdapter mAdapter;

	private Activity mHomeActivity;

	private int currentTid = -1;
	private int currentPosition;
	private String currentAddress = null;

	/** 标记当前是否有任务正在下载 */
	public boolean flag = false;

	/**
	 * Downloaded bytes from the latest refresh of the selected row. The pause handlers reuse it
	 * for the record's "info" and "percent" instead of querying the client again.
	 */
	private long dsize = 0;

	/**
	 * Message code the polling thread sends to mUpdateHandler to ask for a progress refresh.
	 */
	private static final int MSG_UPDATE_TASK = 0x04;

	/**
	 * Total bytes from the latest refresh. updateProgressPartly sets it to 1 when the client
	 * reports 0, and the pause handlers read that value.
	 */
	private long fsize = 0;

	private long tsize = 0;

	private long totalSize = 0;
	
	public List<MyAdapter.ViewHolder> mHolderArrayList;

	/**
	 * Loop condition of the polling thread, checked once per iteration. onDestroy clears it.
	 */
	private boolean threadRun = true;
	
	/**
	 * 广播接收
	 */
	private MyBroadCast mBroadCast;
	
	/********************* 继承父类的方法 ***********************/

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// onAttach has already set mHomeActivity, since it runs before onCreate.
		mData = XGUtil.loadList(mHomeActivity);
		
		// Records left as "started" are set to "stopped" and saved, so after recreation each such
		// row shows the start button until the user starts it again.
		for (Map<String, String> map : mData) 
		{
			String state = map.get("running");
			if (state.equals("started")) 
			{
				map.put("running", "stopped");
			}
		}
		
		XGUtil.saveList(mData, mHomeActivity);
		
		KJLoger.debug("mData = "+mData);
		KJLoger.debug("mData = "+mData);
		KJLoger.debug("mData = "+mData);
		
		// Registered on the activity here and unregistered in onDestroy on the same activity, so
		// the receiver outlives view recreation.
		mBroadCast=new MyBroadCast();
		IntentFilter intentFilter=new IntentFilter(Cache.broad_offLine);
		mHomeActivity.registerReceiver(mBroadCast, intentFilter);

		totalSize = SDUtils.getSDTotalSize(mHomeActivity);
		// One polling thread for the fragment's life. It ends only when onDestroy clears threadRun.
		startThread();
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.fragment_downloading, container,
				false);
		// Each new view gets a new adapter. The adapter reads the mData field directly, so it
		// shows whichever list the field holds at draw time.
		initListView(view);
		return view;
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) 
	{
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		
		Log.v(TAG, "onActivityResult");

		// On return from a started activity, reloads records from storage. Setting isPlayingMovie
		// makes the polling thread post refreshes again, and broad_history tells the
		// playing-record list to reload.
		mData = XGUtil.loadList(mHomeActivity);
		Log.v(TAG, "mData size--" + mData.size());
		mAdapter.notifyDataSetChanged();

		XGApplication.isPlayingMovie = true;
		mHomeActivity.sendBroadcast(new Intent(Cache.broad_history));
	}


	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
		// Kept after detach; onCreate, the receiver and the polling thread all use it.
		mHomeActivity = activity;
	}


	@Override
	public void onPause() 
	{
		super.onPause();
	}

	@Override
	public void onResume() 
	{
		super.onResume();
	}

	@Override
	public void onDestroy() 
	{
		// Clearing threadRun ends the poll loop after its current sleep.
		this.flag=false;
		this.threadRun=false;
		LogUtils.e("离线是否停止");
		mHomeActivity.unregisterReceiver(mBroadCast);
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		LogUtils.e("下载界面View被销毁了");
		super.onDestroyView();
	}
	
	/********* 继承父类方法的end ***********************/
	

	private void initListView(View view) 
	{
		mListView = (ListView) view.findViewById(R.id.fragment_offline_lv);

		mAdapter = new MyAdapter();
		mListView.setAdapter(mAdapter);
	}

	/**
	 * 开启线程，每秒刷新一次下载进度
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
					// A tick only does work while isPlayingMovie is set. A started row and
					// onActivityResult set it; pause, delete and completion clear it.
					while (threadRun) 
					{
						if (XGApplication.isPlayingMovie) 
						{
							boolean isOpen = PreferencesUtils.getBoolean(mHomeActivity, "isOpen");
							SystemTool.checkNet(mHomeActivity);
							// When the "isOpen" preference is false and Wi-Fi isn't connected,
							// XGUtil.stopAll runs on every tick.
							if(!isOpen&&!P2PClass.isWifiConnected(mHomeActivity))
							{
								XGUtil.stopAll(mHomeActivity);
							}
							if(P2PClass.isWifiConnected(mHomeActivity))
							{
								
							}
							else//如果不是wifi连接
							{
								KJLoger.debug("OffLineDownFragment"+"非wifi连接");
							}
							// The thread touches no views; it only posts a message that
							// mUpdateHandler handles on its own looper.
							mUpdateHandler.obtainMessage(MSG_UPDATE_TASK).sendToTarget();
						}
						// Any exception, including an interrupt during sleep, ends the loop. It
						// does not restart.
						Thread.sleep(1000);
					}
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * A no-argument Handler binds to the looper of the thread that builds the fragment, so
	 * handleMessage can update views.
	 */
	public Handler mUpdateHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) {
			case MSG_UPDATE_TASK:

				// Only the selected row is refreshed. An index of -1, meaning nothing is selected,
				// is below any visible position, so nothing happens.
				updateProgressPartly(XGApplication.selectedIndex);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 局部刷新部分icon
	 * 
	 * @param index
	 */
	private void updateProgressPartly(int index) 
	{
		Log.v(TAG, "taskPosition == " + index);
		// Only visible rows have child views. getChildAt takes the offset from the first visible
		// row, e.g. index 7 with rows 5 to 9 shown gives child 2.
		int visibleFirst = mListView.getFirstVisiblePosition();
		int visibleLast = mListView.getLastVisiblePosition();

		if (index >= visibleFirst && index <= visibleLast) 
		{
			// 对应view在listview中的索引
			View view = mListView.getChildAt(index - visibleFirst);
			Object tag = view.getTag();
			if (tag instanceof MyAdapter.ViewHolder) 
			{
				MyAdapter.ViewHolder holder = (MyAdapter.ViewHolder) tag;
				// The task id comes from the holder, which getView filled from the record's "tid".
				int taskTid = holder.tid;
				dsize = XGApplication.getP2PClient().getDownloadedSize(taskTid);
				fsize = XGApplication.getP2PClient().getTotalSize(taskTid);

				// A total of 0 means the size isn't known yet, so a task with both sizes 0 isn't
				// treated as finished. On completion all shared "current task" state is cleared,
				// so the poll loop goes idle.
				if (dsize == fsize && fsize != 0) 
				{
					flag = false;
					currentPosition = -1;
					XGApplication.currentUrl = null;
					XGApplication.isDownTask = false;
					XGApplication.selectedIndex = -1;
					XGApplication.isPlayingMovie = false;

					// The record is fetched by index, added to the cached list, then removed from
					// mData by identity, and both lists are saved. "1000" is full scale, matching
					// the dsize*1000/fsize progress used elsewhere.
					Map<String, String> itemData = mData.get(index);
					itemData.put("speed_info", "下载完成");
					itemData.put("running", "finished");

					itemData.put("info", FileUtil.getSize(dsize) + "/" + FileUtil.getSize(fsize));
					itemData.put("percent", "1000");
					itemData.put("tid", "-1");

					ArrayList<Map<String, String>> mCacheData = XGUtil.loadCacheList(mHomeActivity);
					mCacheData.add(itemData);
					XGUtil.saveCacheList(mCacheData, mHomeActivity);

					mData.remove(itemData);
					mAdapter.notifyDataSetChanged();
					XGUtil.saveList(mData, mHomeActivity);
					
					// Sent after both lists are saved, so a receiver that reloads them sees the
					// moved record.
					mHomeActivity.sendBroadcast(new Intent(Cache.broad_alreadyDown));
				} 
				else 
				{

					// Only the views change here; the record in mData keeps its stored values, so
					// a rebind by getView shows those until a pause writes new ones.
					long speed = XGApplication.getP2PClient().getSpeed(taskTid);

					holder.speed_info.setText(FileUtil.getSize(speed) + "/s");
					// 避免除以0
					if (fsize == 0) 
					{
						fsize = 1;
					}
					// The 1000L keeps the product in long. For example, 250 MB of 1000 MB gives
					// 250, which reads as 25.0% on the bar.
					holder.percent.setProgress((int) (dsize * 1000L / fsize));
					holder.info.setText(FileUtil.getSize(dsize) + "/"
							+ FileUtil.getSize(fsize));
				}
			}
		}
	}

	
	/**
	 * Type 1 reloads and forwards broad_history with type 1. Type 2 stops the task through
	 * XGUtil.stopTask, then reloads. Type 0 only redraws. Any other type, including a missing
	 * extra (-1), is ignored.
	 */
	public class MyBroadCast extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
				int type=intent.getIntExtra("type", -1);
				System.out.println("=================");
				System.out.println("======广播已经接收到了=======");
				System.out.println("=================");
				if(type==1)
				{
					mData=XGUtil.loadList(mHomeActivity);
					mAdapter.notifyDataSetChanged();
					Intent historyIntent=new Intent(Cache.broad_history);
					historyIntent.putExtra("type", 1);
					mHomeActivity.sendBroadcast(historyIntent);
					return;
				}else if(type==2)
				{	
					XGUtil.stopTask(mHomeActivity);
					mData=XGUtil.loadList(mHomeActivity);
				}else if(type!=0)
				{
					return;
				}
				mAdapter.notifyDataSetChanged();
				
				
		}	
	}

	/**
	 * 正在下载列表的适配器
	 */
	public class MyAdapter extends BaseAdapter 
	{
		@Override
		public int getCount() 
		{
			return mData.size();
		}

		@Override
		public Object getItem(int position) 
		{			
			Log.v(TAG, "getItem()--" + position);
			
			// Returns the position, not the record; the click handlers read mData directly.
			return position;
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			final ViewHolder mHolder;

			// Recycled rows keep their ViewHolder in the tag, so the findViewById calls run once
			// per row view.
			if (convertView == null) 
			{
				mHolder = new ViewHolder();
				convertView = LayoutInflater.from(mHomeActivity)
						.inflate(R.layout.item_downloading, parent, false);

				mHolder.layout_cover = (Button) convertView.findViewById(R.id.item_offline_layoutcover);
				mHolder.title = (TextView) convertView.findViewById(R.id.item_offline_name);
				mHolder.percent = (ProgressBar) convertView.findViewById(R.id.item_offline_progress);
				mHolder.layout_run = (LinearLayout) convertView.findViewById(R.id.item_offline_layoutrun);
				mHolder.iv_run = (ImageView) convertView.findViewById(R.id.item_offline_ivrun);
				mHolder.tv_run = (TextView) convertView.findViewById(R.id.item_offline_tvrun);
				mHolder.layout_delete = (LinearLayout) convertView.findViewById(R.id.item_offline_layoutdelete);
				mHolder.speed_info = (TextView) convertView.findViewById(R.id.item_offline_speed);
				mHolder.info = (TextView) convertView.findViewById(R.id.item_offline_free);

				convertView.setTag(mHolder);
			}
			else 
			{
				mHolder = (ViewHolder) convertView.getTag();
				convertView.setTag(mHolder);
			}

			Map<String, String> itemData = mData.get(position);
			// Each record needs numeric "tid" and "percent" strings, since Integer.valueOf throws
			// on null or non-numeric text.
			mHolder.tid = Integer.valueOf(itemData.get("tid"));
			mHolder.position = position;
			mHolder.address = itemData.get("url");
			mHolder.movieId = itemData.get("movieId");
			mHolder.title.setText(itemData.get("title"));
			/**文件容量信息*/
			mHolder.info.setText(itemData.get("info"));
			/**速度信息*/
			mHolder.speed_info.setText(itemData.get("speed_info"));
			/**进度*/
			mHolder.percent.setProgress(Integer.valueOf(itemData.get("percent")));
			
			/** 设置开始/暂停按钮的状态 */
			final String  runState = itemData.get("running");
			if (runState.equals("stopped")) 
			{
				mHolder.iv_run.setBackgroundResource(R.mipmap.icon_play);
				mHolder.tv_run.setText("开始下载");
			} 
			else if (runState.equals("started")) 
			{
				mHolder.iv_run.setBackgroundResource(R.mipmap.icon_pause);
				mHolder.tv_run.setText("暂停下载");
			}
			
			/**开始下载/暂停下载的点击事件*/
			mHolder.layout_run.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// runState was captured when the row was bound, so a click acts on the state
					// shown until notifyDataSetChanged rebinds the row.
					if (runState.equals("started")) 
					{
						try 
						{
							// The client identifies a task by the GBK bytes of its URL. Start,
							// pause and delete all use that encoding.
							XGApplication.getP2PClient().pauseTask(mHolder.address.getBytes("GBK"));
						} 
						catch (UnsupportedEncodingException e) 
						{
							e.printStackTrace();
						}
						
						// Clearing the shared selection stops the poll loop from posting
						// refreshes.
						XGApplication.currentUrl = null;
						currentPosition = -1;
						XGApplication.isDownTask = false;
						XGApplication.selectedIndex = -1;
						XGApplication.isPlayingMovie = false;

						Map<String, String> item = mData.get(position);
						// 将数据状态置为暂停
						item.put("running", "stopped");
						item.put("speed_info", "--KB/s");
						// dsize and fsize come from the last refresh, which read the row at
						// selectedIndex.
						item.put("info", FileUtil.getSize(dsize) + "/"
								+ FileUtil.getSize(fsize));

						if (fsize == 0) 
						{
							item.put("percent", "0");
						} 
						else 
						{
							item.put("percent",
									(int) (dsize * 1000 / fsize) + "");
						}

						XGUtil.saveList(mData, mHomeActivity);

						mAdapter.notifyDataSetChanged();
						
						
						final Map<String, String> mapStart = new HashMap<String, String>();
						mapStart.put(AppConstants.OFFLINE_PAUSE, AppConstants.OFFLINE_PAUSE);
						MobclickAgent.onEvent(mHomeActivity, AppConstants.EVENT_OFFLINE, mapStart);
					}
					else if (runState.equals("stopped"))
					{
						
						// Without a network the click does nothing and the row stays stopped.
						if (!NetworkUtils.networkStatusOK(mHomeActivity))
						{
							KJLoger.debug("网络中断");
							return;
						}
				
						try 
						{
							// Only one task runs at a time. A running task is paused and its
							// record set to "stopped", using the last refresh's sizes, before this
							// one starts.
							if (XGApplication.isDownTask) 
							{
								XGApplication.getP2PClient().pauseTask(XGApplication.currentUrl.getBytes("GBK"));

								Map<String, String> item = mData.get(XGApplication.selectedIndex);
								item.put("running", "stopped");
								item.put("speed_info", "--KB/s");
								item.put("info", FileUtil.getSize(dsize) + "/" 
										+ FileUtil.getSize(fsize));

								if (fsize == 0) 
								{
									item.put("percent", "0");
								} 
								else 
								{
									item.put("percent",
											(int) (dsize * 1000 / fsize) + "");
								}
							}
							Log.v(TAG, "downTaskUrl==" + XGApplication.currentUrl + "..." + mHolder.address);
							
							// The startTask return value is only logged; the state below is set
							// whatever it returns.
							KJLoger.debug("下载返回值 = "+XGApplication.getP2PClient().startTask(mHolder.address.getBytes("GBK")));

						}
						catch (UnsupportedEncodingException e) 
						{
							e.printStackTrace();
						}
						// Shared state now points at this row, so the next poll ticks refresh it.
						currentPosition = position;
						XGApplication.currentUrl = mHolder.address;
						XGApplication.isPlayingMovie = true;
						XGApplication.selectedIndex = position;
						// 标记当前列表是否已经点击
						flag = true;
						XGApplication.isDownTask = true;

						Map<String, String> itemData = mData.get(position);
						// 修改状态标记为正在下载
						itemData.put("running", "started");
						mAdapter.notifyDataSetChanged();

						XGUtil.saveList(mData, mHomeActivity);
						
						final Map<String, String> mapStart = new HashMap<String, String>();
						mapStart.put(AppConstants.OFFLINE_START, AppConstants.OFFLINE_START);
						MobclickAgent.onEvent(mHomeActivity, AppConstants.EVENT_OFFLINE, mapStart);
						return;
					}
				}
			});
			
			mHolder.layout_delete.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					new RemindDialog.Builder(mHomeActivity)
					.setTitle("提示")
					.setMessage("确定删除该记录吗?")
					.setNegtive("取消",new DialogInterface.OnClickListener()
					{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
							}})
						.setPositive("删除", new DialogInterface.OnClickListener() 
						{
							@Override
							public void onClick(DialogInterface dialog,int which) 
							{
								dialog.dismiss();

								try 
								{
									Log.v(TAG, mHolder.address	+ "..."+ XGApplication.currentUrl + ".."
													+ XGApplication.isDownTask);
									
									// Deleting the running row pauses it and clears shared state.
									// Deleting a row above it moves selectedIndex down by one, so
									// it still names the running row; e.g. deleting 2 while 5 runs
									// gives 4.
									if (XGApplication.isDownTask && mHolder.address.equals(XGApplication.currentUrl)) 
									{
										XGApplication.getP2PClient().pauseTask(XGApplication.currentUrl.getBytes("GBK"));
										// 正在下载记录置0
										flag = false;
										currentPosition = -1;
										XGApplication.currentUrl = null;
										XGApplication.selectedIndex = -1;
										XGApplication.isPlayingMovie = false;
										XGApplication.isDownTask = false;
									} 
									else if (XGApplication.isDownTask && position < XGApplication.selectedIndex) 
									{
										XGApplication.selectedIndex--;
									}
									mData.remove(position);

								} 
								catch (UnsupportedEncodingException e) 
								{
									e.printStackTrace();
								}

								try 
								{
									// deleteTask is called for every deleted row, running or not.
									XGApplication.getP2PClient().deleteTask(mHolder.address.getBytes("GBK"));
								} 
								catch (UnsupportedEncodingException e) 
								{
									e.printStackTrace();
								}

								XGUtil.saveList(mData, mHomeActivity);

								mAdapter.notifyDataSetChanged();
								
								final Map<String, String> mapStart = new HashMap<String, String>();
								mapStart.put(AppConstants.OFFLINE_DELETE, AppConstants.OFFLINE_DELETE);
								MobclickAgent.onEvent(mHomeActivity, AppConstants.EVENT_OFFLINE, mapStart);
							}
					}).createDialog().show();
				}
			});
			
			/**点击图片播放电影*/
			mHolder.layout_cover.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// 停止正在下载任务
					XGUtil.stopTask(getActivity());
					// movieId must be a numeric string, since Integer.parseInt throws otherwise.
					XGUtil.playXG(mHolder.address,getActivity(), Integer.parseInt(mHolder.movieId));
					// 通知离线列表刷新
					final Intent intent=new Intent(Cache.broad_offLine);
					// Type 0 makes this fragment's own receiver redraw the list after the task is
					// stopped.
					intent.putExtra("type", 0);
					getActivity().sendBroadcast(intent);
					
					final Map<String, String> mapStart = new HashMap<String, String>();
					mapStart.put(AppConstants.OFFLINE_PLAY, AppConstants.OFFLINE_PLAY);
					MobclickAgent.onEvent(mHomeActivity, AppConstants.EVENT_OFFLINE, mapStart);
				}
			});
			
			return convertView;
		}

		
		/** 视图类 */
		public final class ViewHolder
		{
			/** 记录当前的任务号 */
			public int tid;
			/** 记录链接 */
			public String address;
			
			/** 记录相应的影视ID */
			public String movieId;
			public ImageView iv_cover;
			public TextView tv_run;
			/** 显示影视标题 */
			public TextView title;
			/** 显示下载速度 */
			public TextView speed_info;
			/** 显示已下载/总大小 */
			public TextView info;
			public ImageView iv_run;

			public Button runBtn, deleteBtn, playBtn;
			
			/**
			 * Row index, written on each bind in getView.
			 */
			public int position;

			public boolean running;
			
			/**进度条*/
			public ProgressBar percent;
			
			public Button layout_cover;
			public LinearLayout layout_run,layout_delete;
		}
	}
}
