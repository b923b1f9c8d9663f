/*
 * Hosts the three download pages (in progress, completed, play record) in a ViewPager. The header
 * labels, the underline bar and an analytics event follow the selected page. A background thread
 * reads free storage every five seconds and posts each reading to a main-thread Handler. The
 * Handler updates the space label and usage bar, and during a low-storage episode it stops the
 * task, broadcasts an offline notice and shows a dialog. On the first visit a one-shot layout
 * listener starts a two-step guide.
 */
package com.belrovia.media.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.blog.www.guideview.c;
import com.blog.www.guideview.d;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nineoldandroids.view.ViewHelper;
import com.umeng.analytics.MobclickAgent;
import com.belrovia.media.activity.AddDownUrlActivity;
import com.belrovia.media.adapters.MyViewPagerAdapter;
import com.belrovia.media.application.XGApplication;
import com.belrovia.media.constants.AppConstants;
import com.belrovia.media.launcher.ActivityLauncher;
import com.belrovia.media.utils.Cache;
import com.belrovia.media.utils.DensityUtil;
import com.belrovia.media.utils.FileUtil;
import com.belrovia.media.utils.PreferencesUtils;
import com.belrovia.media.utils.SDUtils;
import com.belrovia.media.utils.XGUtil;
import com.belrovia.media.utils.guide_ls.DownLoadComponent1;
import com.belrovia.media.utils.guide_ls.DownLoadComponent2;
import com.belrovia.media.views.RemindDialog;

import java.util.HashMap;
import java.util.Map;

import tv.danmaku.ijk.media.demo.R;

/**
 * 下载管理的界面 | 切换各个下载的情况
 *
 */
public class DownLoadManagerFragment extends BaseFragment {

	private static final String TAG = "DownLoadManagerFragment";
	//====文字的引导===
	c guide;

    //当前界面的名字
    private String name=DownLoadManagerFragment.class.getSimpleName();

	@ViewInject(R.id.fragment_down_complete)
	private TextView tv_complete;

	@ViewInject(R.id.fragment_down_nocomplete)
	private TextView tv_nocomplete;

	@ViewInject(R.id.fragment_down_record)
	private TextView tv_record;

	@ViewInject(R.id.fragment_down_bar)
	private View view_bar;

    // 容量
    @ViewInject(R.id.progress_free)
    private ProgressBar mProgressBar;

    @ViewInject(R.id.space_available)
    private TextView spaceavail;

	@ViewInject(R.id.fragment_down_viewpager)
	private ViewPager mViewPager;

	@ViewInject(R.id.guide1_LL_downs)
	public LinearLayout guide1_LL_downs;

	@ViewInject(R.id.layout_ib_add_tv)
	public TextView layout_ib_add_tv;

	@OnClick(R.id.download_letters)
	private void LettersClick(View v){
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		setLayoutId(R.layout.fragment_download);
		return super.onCreateView(inflater, container, savedInstanceState);

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("销毁fragment=======================");
	}
	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Ends the storage-polling loop within one 5-second sleep, so no more readings are posted
		// for views that no longer exist.
		threadRun=false;
		System.out.println("销毁view555555555555555555555");
	}

	@Override
	public void onPause() {
		super.onPause();
		XGApplication.inForeground=false;
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * 切换顶部菜单 || ViewPager
	 *
	 * @param state
	 * 根据当前的state状态更新按钮颜色
	 */
	private void changeMenuState(int state){

		Map<String, String> data;
		// state is the pager index 0 to 2. Any other value only moves the pager, without changing
		// labels or sending an event. Each event sends its own id as both key and value.
		switch (state){
			case 0: // 正在下载
				tv_nocomplete.setSelected(true); // 未完成
				tv_complete.setSelected(false);
				tv_record.setSelected(false);

				data = new HashMap<>();
				data.put(AppConstants.EVENT_DOWNLOADING,AppConstants.EVENT_DOWNLOADING);
				MobclickAgent.onEvent(mContext,AppConstants.EVENT_DOWNLOADING,data);

				break;
			case 1: // 已经完成
				tv_nocomplete.setSelected(false);

				tv_complete.setSelected(true);
				tv_record.setSelected(false);
				data = new HashMap<>();
				data.put(AppConstants.EVENT_DOWNLOADED,AppConstants.EVENT_DOWNLOADED);
				MobclickAgent.onEvent(mContext,AppConstants.EVENT_DOWNLOADED,data);
				break;
			case 2:
				tv_nocomplete.setSelected(false);
				tv_complete.setSelected(false);
				tv_record.setSelected(true);

				data = new HashMap<>();
				data.put(AppConstants.EVENT_PLAY_RECORD,AppConstants.EVENT_PLAY_RECORD);
				MobclickAgent.onEvent(mContext,AppConstants.EVENT_PLAY_RECORD,data);
				break;
		}

		//切换ViewPager 界面
		mViewPager.setCurrentItem(state, false);
	}

	/**
	 * 点击已下载栏目
	 */
	@OnClick(R.id.fragment_down_complete)
	private void downloadedClick(View v){
		changeMenuState(1);

	}

	@OnClick(R.id.fragment_down_nocomplete)
	private void downloadingClick(View v){
		changeMenuState(0);

	}

	@OnClick(R.id.fragment_down_record)
	private void playRecordClick(View v){
		changeMenuState(2);

	}

	@OnClick(R.id.add_downLoadUrl)
	public void AddLoadUrlClick(View v){

		ActivityLauncher.startActivity(mContext, AddDownUrlActivity.class,null);
	}

	@Override
	protected void getServiceData() {
	}


	private long totalSize=0;
	private boolean threadRun = true;
	private long oldFree=0;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        Log.e(TAG, "onViewCreated: ---11");

		// The flag is saved before the guide is scheduled, so the guide is attempted only on the
		// first visit.
		if (!PreferencesUtils.getBoolean(getActivity(), "download_true")) {
			PreferencesUtils.putBoolean(getActivity(), "download_true", true);
			getActivity().getWindow().getDecorView().getViewTreeObserver()
					.addOnGlobalLayoutListener(new GuideLayoutListener(this));
		}

		// The underline bar is one third of the screen wide and 2dp tall, matching one of the
		// three header labels.
		LinearLayout.LayoutParams vpParam= new LinearLayout.LayoutParams(screenWidth/3,
				DensityUtil.dip2px(mContext, 2));
		view_bar.setLayoutParams(vpParam);

		//ViewPager 适配
		mViewPager.setAdapter(new MyViewPagerAdapter(getChildFragmentManager()));
		// A limit of 2 keeps all three pages alive, so switching tabs does not rebuild them.
		mViewPager.setOffscreenPageLimit(2);
		//监听ViewPager
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int state) {
                //设置当前按钮状态
				changeMenuState(state);
				// Moves the bar to the selected third; for example, width 1080 and state 2 gives
				// 720px.
				ViewHelper.setTranslationX(view_bar, screenWidth*state/3);


			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// The bar moves a third of the scroll distance. For example, on a 1080px screen
				// with position 0 and offset 540px, the bar sits at 0 + 180 = 180px.
				int offsetX=screenWidth*position/3;
				ViewHelper.setTranslationX(view_bar, offsetX+positionOffsetPixels/3);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		changeMenuState(0);
        Log.e(TAG, "onViewCreated: ---22");
		//查看手机容量情况
		totalSize=SDUtils.getSDTotalSize(mContext); //总容量
		threadRun=true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (threadRun) {
					// Sends free space in bytes as a boxed Long in message 0. The Handler is
					// created on the main thread as a field, so handleMessage runs there; an
					// interrupt ends the loop.
					mHandler.obtainMessage(0, Long.valueOf(SDUtils.getSDFreeSize(mContext))).sendToTarget();
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}).start();
	}


	Handler mHandler=new Handler(){
	@Override
	public void handleMessage(Message msg) {
		long freeSpace=(Long) msg.obj;
		// 512000 is in KB, because freeSpace in bytes is divided by 1024, and 512000 / 1024 = 500
		// MB. For example, 400 MB free is 419,430,400 bytes, which is 409,600 KB, below the
		// threshold, so the warning fires.
		long smallStorage=512000; //缓存最小是500m
		if(freeSpace/1024<smallStorage){ // 可用空间小于 500M
			// lowStorageWarned limits the stop, broadcast and dialog to once per shortage until a
			// reading recovers and the else branch clears it.
			if(!XGApplication.lowStorageWarned && !XGApplication.lowStorageDismissed){
				XGApplication.lowStorageWarned=true;
				XGUtil.stopTask(mContext);
				Intent intent=new Intent(Cache.broad_offLine);
				intent.putExtra("type", 1);
				mContext.sendBroadcast(intent);
				new RemindDialog.Builder(mContext)
				.setTitle("警告")
				.setMessage("你的手机存储空间不足500MB,会影响影片的观看，请先清除内存空间,退出后重新进入")
				.setPositive("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).createDialog().show();
			}
		}else{
			XGApplication.lowStorageWarned=false;
		}	
		// Runs for every reading, whether or not the warning fired.
		setAvail(totalSize, freeSpace);
	}};

	/**
	 * 显示可用空间与已用比例
	 */
	public void setAvail(long total,long free){
		String size=FileUtil.getSize(free);
		spaceavail.setText(size);
		long used=total-free;
		// Used space is computed in thousandths of the total with long arithmetic; for example,
		// total 32,000 and free 8,000 give 24,000 * 1000 / 32,000 = 750.
		mProgressBar.setProgress(Math.round(used*1000/total));
	}

	/**
	 * 显示引导第一步
	 */
	public void showGuideView(){
		d builder = new d();
		builder.a(layout_ib_add_tv)
				.a(150).b(20)
				.e(10).c(1)
				.a(false)
				.d(android.R.anim.fade_out)
				.b(false);

		// When the first step is dismissed, showGuideView2 runs, so the two guide steps appear one
		// after the other.
		builder.a(new d.a() {
			@Override
			public void onShown() {

			}
			@Override
			public void onDismiss() {
				// 引导第二步
				showGuideView2();
			}


		});

		builder.a(new DownLoadComponent1());
		c firstGuide = builder.a();
		firstGuide.a(false);
		firstGuide.a(getActivity());
	}

	public void showGuideView2(){
		d builder = new d();
		builder.a(guide1_LL_downs)
				.a(150).b(40)
				.e(3).c(0)
				.a(false).b(false);

		builder.a(new d.a() {

			@Override
			public void onShown() {
			}

			@Override
			public void onDismiss() {
			}
		});

		// 设置第二步
		builder.a(new DownLoadComponent2());

		// Only the second step is kept in the guide field; the first exists only as a local.
		guide = builder.a();
		guide.a(false);
		guide.a(getActivity());
	}

}
