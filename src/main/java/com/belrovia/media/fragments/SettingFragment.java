/*
 * A smaller settings screen with one data-use switch backed by the stored "isOpen" flag, plus rows
 * for about, help, feedback, version check and reinit. mContext is not declared here, so it is
 * inherited from BaseFragment, and every handler uses it. onViewCreated sets the switch from the
 * preference. Turning the switch on opens a confirm dialog that saves true or turns the switch
 * back off. Turning it off saves false and, on a working non-Wi-Fi connection, stops the task and
 * broadcasts the offline intent.
 */
package com.belrovia.media.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnCompoundButtonCheckedChange;
import com.belrovia.media.activity.AboutAndHelperActivity;
import com.belrovia.media.activity.BrowserActivity;
import com.belrovia.media.activity.QuestionFeedBackActivity;
import com.belrovia.media.launcher.ActivityLauncher;
import com.belrovia.media.utils.Cache;
import com.belrovia.media.utils.NetworkUtils;
import com.belrovia.media.utils.PreferencesUtils;
import com.belrovia.media.utils.Tools;
import com.belrovia.media.utils.UpdateCheckerUtils;
import com.belrovia.media.utils.XGUtil;
import com.belrovia.media.views.RemindDialog;
import com.belrovia.media.views.UISwitchButton;

import tv.danmaku.ijk.media.demo.R;

public class SettingFragment extends BaseFragment {
	private String name = "SettingFragment";

	/**
	 * Injected by xUtils; onViewCreated calls setChecked on it, so it must be bound by then.
	 */
	@ViewInject(R.id.layout_config_check)
	private UISwitchButton cb;

	/**
	 * Runs for taps and for every setChecked call in this class, including the reverts in the
	 * dialog listeners.
	 */
	@OnCompoundButtonCheckedChange(R.id.layout_config_check)
	private void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
		// A stored true restored in onViewCreated is no tap: it asks nothing.
		if (isChecked && PreferencesUtils.getBoolean(mContext, "isOpen")) return;
		if (isChecked){
			RemindDialog.Builder builder = new RemindDialog.Builder(mContext);
			builder.setTitle("警告");
			builder.setMessage("此功能非常耗手机数据流量,确认开启吗?");
			builder.setPositive("确认开启", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Saving true here lets a later setChecked(true) pass through the early return
					// without another dialog.
					PreferencesUtils.putBoolean(mContext, "isOpen", true);
				}
			});
			builder.setNegtive("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// The revert calls onCheckedChanged again with false, which runs the else
					// branch and writes "isOpen" false.
					cb.setChecked(false);
				}
			});
			RemindDialog dialog = builder.createDialog();
			// Back closes the dialog as 取消 does: the switch goes off again.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cb.setChecked(false);
				}
			});
			dialog.show();
		} else {
			PreferencesUtils.putBoolean(mContext, "isOpen", false);
			// On Wi-Fi or with no network, only the flag changes; the task is stopped and the
			// broadcast sent only on a working mobile connection.
			if (NetworkUtils.networkStatusOK(mContext) && !NetworkUtils.isWIFIConn(mContext)){
				XGUtil.stopTask(mContext);
				Intent intent = new Intent(Cache.broad_offLine);
				intent.putExtra("type", 1);
				mContext.sendBroadcast(intent);
			}
		}
	}

	@OnClick(R.id.AboutUS)
	private void AboutUSClick(View v){
		Bundle bundle = new Bundle();
		bundle.putString("title","关于我们");
		bundle.putInt("flag", 0);
		ActivityLauncher.launch(mContext, AboutAndHelperActivity.class, bundle);
	}

	@OnClick(R.id.UseHelperLayou)
	private void UseHelperClick(View v){
		Bundle bundle = new Bundle();
		// isSplashEnter false is passed along with the help page address for BrowserActivity to
		// read.
		bundle.putString("url","http://m.videoapp.example/help.html");
		bundle.putBoolean("isSplashEnter",false);
		ActivityLauncher.launch(mContext, BrowserActivity.class, bundle);
	}

	@OnClick(R.id.feedBack)
	private void FeedBackClick(View v){
		ActivityLauncher.launch(mContext, QuestionFeedBackActivity.class, null);
	}

	@OnClick(R.id.checkVersion)
	private void CheckVersionClick(View v){
		// isTip is static, so setting it here affects every later check in the process.
		UpdateCheckerUtils.isTip = true;
		UpdateCheckerUtils.checkForDialog(mContext, mContext.getString(R.string.check_version_url));

	}

	@OnClick(R.id.ReInitialization)
	private void ReInitialization(View v){
		Tools.showReinitDia(mContext);
	}



	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Must come before the base onCreateView call, so that call works with fragment_setting.
		setLayoutId(R.layout.fragment_setting);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);
		// When the flag is unset, this is false and the switch stays off without a dialog.
		boolean isOpen = PreferencesUtils.getBoolean(mContext,"isOpen");
		cb.setChecked(isOpen);
	}

    @Override
	protected void getServiceData() {
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}


}
