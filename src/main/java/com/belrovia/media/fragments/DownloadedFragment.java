/*
 * Lists completed downloads. onCreate loads the list with XGUtil.loadCacheList and registers a
 * receiver on the host activity. onViewCreated binds the list to an AlreadyDownloadAdapter. When a
 * Cache.broad_alreadyDown broadcast arrives, the receiver reloads the list and passes it to the
 * adapter. The receiver lives from onCreate to onDestroy, which is longer than the view.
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
import com.belrovia.media.adapters.AlreadyDownloadAdapter;
import com.belrovia.media.utils.Cache;
import com.belrovia.media.utils.XGUtil;

import java.util.List;
import java.util.Map;

import tv.danmaku.ijk.media.demo.R;

public class DownloadedFragment extends BaseFragment {
	
	private Activity mHomeActivity;
	@ViewInject(R.id.fragment_offline_lv)
	private ListView mListView;
	
	private AlreadyDownloadAdapter mAdapter;
	private List<Map<String, String>> mData; //数据列表

	private MyBroadCast mBroadCast;
    private String name=DownloadedFragment.class.getSimpleName();


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// onAttach runs before onCreate, so mHomeActivity is set before the receiver is registered
		// and the list is loaded.
		this.mHomeActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBroadCast = new MyBroadCast();
		IntentFilter filter=new IntentFilter(Cache.broad_alreadyDown);
		mHomeActivity.registerReceiver(mBroadCast,filter);

		// The data is loaded before the view exists, so the adapter gets it as soon as it is
		// built.
		mData =XGUtil.loadCacheList(mHomeActivity);

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		setLayoutId(R.layout.fragment_downloading);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		XGUtil.loadHistoryList(mHomeActivity);
        mAdapter = new AlreadyDownloadAdapter(getActivity(),
                this, mData);
        mListView.setAdapter(mAdapter);
		
	}

	@Override
	protected void getServiceData() {

	}
	
	public class MyBroadCast extends BroadcastReceiver{

		/**
		 * 更新界面
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("已经完成的fragment收到广播了=============================");
			// Reloads the whole list rather than patching it, then passes the new list to the
			// adapter.
			mData =XGUtil.loadCacheList(mHomeActivity);
			mAdapter.updateAdapter(mData);
		}	
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters from the same activity that registered the receiver in onCreate, matching
		// that lifecycle pair.
		mHomeActivity.unregisterReceiver(mBroadCast);
	}


	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
