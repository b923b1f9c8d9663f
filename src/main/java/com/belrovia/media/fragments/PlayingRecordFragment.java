/*
 * Shows play-history records from XGUtil.loadHistoryList in a list backed by PlayRecordAdapter,
 * and reloads them whenever Cache.broad_history arrives. The data is loaded in onAttach, the
 * receiver is registered in onCreate and unregistered in onDestroy, and the adapter is built in
 * onViewCreated. On return from a started activity, it sets the application's download and
 * playback flags, then broadcasts to the offline list with type 1 and to history.
 */
package com.belrovia.media.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.belrovia.media.adapters.PlayRecordAdapter;
import com.belrovia.media.application.XGApplication;
import com.belrovia.media.utils.Cache;
import com.belrovia.media.utils.XGUtil;

import java.util.List;
import java.util.Map;

import tv.danmaku.ijk.media.demo.R;

/**
 * desc:播放记录
 * 
 */
public class PlayingRecordFragment extends BaseFragment
{
	private List<Map<String, String>> mData;

	@ViewInject(R.id.fragment_offline_lv)
	private ListView mListView;
	private PlayRecordAdapter mAdapter;


	/**
	 * 广播接收
	 */
	private MyBroadCast mBroadCast;
	
	private Activity mHomeActivity;

	private String name = PlayingRecordFragment.class.getSimpleName();

	@Override
	protected void getServiceData() 
	{
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{

		super.onActivityResult(requestCode, resultCode, data);

		// isPlayingMovie lets the offline list's poll loop resume. Type 1 makes that list reload
		// and send broad_history again, so this receiver can run twice.
		XGApplication.isDownloading = true;
		XGApplication.inForeground = true;
		XGApplication.isPlayingMovie = true;
		
		//发送给离线界面的广播
		Intent mIntent=new Intent(Cache.broad_offLine);
		mIntent.putExtra("type", 1);
		mContext.sendBroadcast(mIntent);
		
		mContext.sendBroadcast(new Intent(Cache.broad_history));
	}

	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
		mHomeActivity=activity;
		// Loaded here so the list exists before onViewCreated passes it to the adapter.
		mData=XGUtil.loadHistoryList(mHomeActivity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mBroadCast=new MyBroadCast();
		IntentFilter intentFilter=new IntentFilter(Cache.broad_history);
		mHomeActivity.registerReceiver(mBroadCast,intentFilter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		this.setLayoutId(R.layout.fragment_downloading);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		mHomeActivity.unregisterReceiver(mBroadCast);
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
	public void onViewCreated(View view, Bundle savedInstanceState) 
	{
		super.onViewCreated(view, savedInstanceState);
		mAdapter = new PlayRecordAdapter(mContext, this,mData);
		mListView.setAdapter(mAdapter);
	}
	
	
	public class MyBroadCast extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent) {
				System.out.println("======================");
				System.out.println("==========为什么接收不到广播=============");
				System.out.println("========================");
				
				// The new list goes to the adapter through updateDatas as well as into the field,
				// since the adapter was built with the old list.
				mData=XGUtil.loadHistoryList(mHomeActivity);
				mAdapter.updateDatas(mData);
				mAdapter.notifyDataSetChanged();
		}
	}
	
	
}
