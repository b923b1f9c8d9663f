/*
 * Settings screen with two switches backed by boolean preferences, "isOpen" for heavy mobile data
 * use and "isLocks" for the gesture lock, plus rows that open help, about, feedback, update check
 * and re-initialisation. onCreate injects the views and then restores both switches from
 * preferences. Turning a switch on asks for confirmation first. Cancelling sets the switch back to
 * off, which runs the same listener again with false and so goes through the off path. Most
 * actions log a Umeng event under EVENT_SETTING with a key naming the action.
 */
package com.belrovia.media.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnCompoundButtonCheckedChange;
import com.umeng.analytics.MobclickAgent;
import com.belrovia.media.application.XGApplication;
import com.belrovia.media.constants.AppConstants;
import com.belrovia.media.gesture_lockpsd_demo.GestureEditActivity;
import com.belrovia.media.gesture_lockpsd_demo.SharedPrefsUtil;
import com.belrovia.media.launcher.ActivityLauncher;
import com.belrovia.media.utils.Cache;
import com.belrovia.media.utils.JPushUtils;
import com.belrovia.media.utils.NetworkUtils;
import com.belrovia.media.utils.PreferencesUtils;
import com.belrovia.media.utils.Tools;
import com.belrovia.media.utils.UpdateCheckerUtils;
import com.belrovia.media.utils.XGUtil;
import com.belrovia.media.views.RemindDialog;
import com.belrovia.media.views.UISwitchButton;

import java.util.HashMap;
import java.util.Map;

import tv.danmaku.ijk.media.demo.R;

@ContentView(R.layout.activity_setting)
public class SettingActivity extends Activity {

    //网络流量
    @ViewInject(R.id.layout_config_check)
    private UISwitchButton cb;
    //密码锁
    @ViewInject(R.id.layout_locKs_check)
    private UISwitchButton locks;
    //当前版本号
    @ViewInject(R.id.GetVersions)
    private TextView GetVersions;
    /**
     * Assigned in onCreate and passed to the update checker, so the version row depends on
     * onCreate having run.
     */
    protected Activity mContext;
    private String name = SettingActivity.class.getSimpleName();
    @OnClick(R.id.setting_uesr_helper)
    private void UseHelperClick(View v){
        // BrowserActivity gets the help page address and isSplashEnter false.
        Bundle mBundle = new Bundle() ;
        mBundle.putString("url", "http://m.videoapp.example/help.html");
        mBundle.putBoolean("isSplashEnter", false);
        ActivityLauncher.launch(SettingActivity.this, BrowserActivity.class,mBundle);
    }
    @OnClick(R.id.setting_about)
    private void AboutUSClick(View v){
        Bundle mBundle = new Bundle() ;
        // AboutAndHelperActivity gets the title text and flag 0.
        mBundle.putString("title", "关于我们");
        mBundle.putInt("flag", 0);
        ActivityLauncher.launch(SettingActivity.this, AboutAndHelperActivity.class,mBundle);
        Map<String,String> map = new HashMap<String, String>();
        map.put(AppConstants.SETTING_ABOUT_US,AppConstants.SETTING_ABOUT_US);
        MobclickAgent.onEvent(SettingActivity.this, AppConstants.EVENT_SETTING,map);
    }
    @OnClick(R.id.setting_back)
    private void BackClick(View v){
         finish();
    }
    //检查版本更新
    @OnClick(R.id.setting_check_version)
    private void CheckVersionClick(View v){
        // The static isTip flag is set on every tap, before checkForDialog runs with the
        // check_version_url resource.
        UpdateCheckerUtils.isTip = true;
        UpdateCheckerUtils.checkForDialog(mContext,getString(R.string.check_version_url));
        Map<String,String> map = new HashMap<String, String>();
        map.put(AppConstants.SETTING_CHECK_VERSION,AppConstants.SETTING_CHECK_VERSION);
        MobclickAgent.onEvent(SettingActivity.this, AppConstants.EVENT_SETTING,map);
    }

    @OnClick(R.id.setting_feedback)
    private void FeedBackClick(View v){
        // A null bundle is passed, so the feedback screen receives no extras.
        ActivityLauncher.launch(SettingActivity.this, QuestionFeedBackActivity .class, null);
        Map<String,String> map = new HashMap<String, String>();
        map.put(AppConstants.SETTING_FEEDBACK,AppConstants.SETTING_FEEDBACK);
        MobclickAgent.onEvent(SettingActivity.this, AppConstants.EVENT_SETTING,map);
    }
    @OnClick(R.id.setting_re_Initialization)
    private void ReInitialization(View v){
        Map<String,String> map = new HashMap<String, String>();
        map.put(AppConstants.SETTING_REINIT,AppConstants.SETTING_REINIT);
        MobclickAgent.onEvent(SettingActivity.this, AppConstants.EVENT_SETTING,map);
        // The event is logged before the dialog opens, so it counts taps, not confirmed
        // re-initialisations.
        Tools.showReinitDia(SettingActivity.this);
    }

    @OnCompoundButtonCheckedChange(R.id.layout_config_check)
    private void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Switching on takes effect only after confirmation. "isOpen" is written only in the
        // positive button, so until then the switch and the stored flag disagree. A stored true
        // restored in initViews is no tap: it asks nothing.
        if (isChecked && PreferencesUtils.getBoolean(SettingActivity.this, "isOpen")) return;
        // The switch already shows on while the dialog is open, but nothing is stored yet.
        if (isChecked) {
            RemindDialog dialog = new RemindDialog.Builder(SettingActivity.this)
                    .setTitle("警告")
                    .setMessage("此功能非常耗手机数据流量,确认开启吗?")
                    .setPositive("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Map<String,String> map = new HashMap<String, String>();
                            map.put(AppConstants.SETTING_DATA_FLOW_CONFIRM,AppConstants.SETTING_DATA_FLOW_CONFIRM);
                            MobclickAgent.onEvent(SettingActivity.this, AppConstants.EVENT_SETTING,map);
                            PreferencesUtils.putBoolean(SettingActivity.this, "isOpen", true);
                        }
                    })
                    .setNegtive("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Map<String,String> map = new HashMap<String, String>();
                            map.put(AppConstants.SETTING_DATA_FLOW_CANCEL,AppConstants.SETTING_DATA_FLOW_CANCEL);
                            MobclickAgent.onEvent(SettingActivity.this, AppConstants.EVENT_SETTING,map);
                            // Setting the switch off here runs onCheckedChanged again with false.
                            // That writes "isOpen" false and may stop offline downloads.
                            cb.setChecked(false);
                        }
                    })
                    .createDialog();
            // Back closes the dialog as 取消 does: the switch goes off again.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    cb.setChecked(false);
                }
            });
            dialog.show();
        } else {
            // Reached when the user turns the switch off or a cancel reverts it. On a working
            // network that is not Wi-Fi, offline downloads are stopped and Cache.broad_offLine is
            // broadcast with type 1. On Wi-Fi or with no network, only the flag changes.
            PreferencesUtils.putBoolean(SettingActivity.this, "isOpen", false);
            if (NetworkUtils.networkStatusOK(SettingActivity.this) && !NetworkUtils.isWIFIConn(SettingActivity.this)) {
                // 如果当前是移动网络则禁止下载
                XGUtil.stopTask(SettingActivity.this);// 停止离线下载
                Intent i = new Intent(Cache.broad_offLine);
                i.putExtra("type", 1);
                SettingActivity.this.sendBroadcast(i);
            }
        }
    }
    /**
     * 密码锁
     * @param isChecked
     */
    @OnCompoundButtonCheckedChange(R.id.layout_locKs_check)
    private void onCheckedLock(CompoundButton buttonView, boolean isChecked) {
        // Same guard as the data switch: a stored true restored in initViews returns at once and
        // asks nothing.
        if (isChecked && PreferencesUtils.getBoolean(SettingActivity.this, "isLocks")) return;
        if (isChecked) {
            RemindDialog dialog = new RemindDialog.Builder(SettingActivity.this)
                    .setTitle("提示")
                    .setMessage("确定需要开启密码锁吗？")
                    .setPositive("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Map<String,String> map = new HashMap<String, String>();
                            map.put(AppConstants.SETTING_LOCK_CONFIRM,AppConstants.SETTING_LOCK_CONFIRM);
                            MobclickAgent.onEvent(SettingActivity.this, AppConstants.EVENT_SETTING,map);
                            // Confirming does not write "isLocks" here; it opens
                            // GestureEditActivity and closes this screen. When the screen is
                            // opened again, initViews re-reads the flag.
                            Intent intent=new Intent();
                            intent.setClass(XGApplication.getAppContext(), GestureEditActivity.class);
                            startActivity(intent);
                            SettingActivity.this.finish();
                        }
                    })
                    .setNegtive("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                             Map<String,String> map = new HashMap<String, String>();
                            map.put(AppConstants.SETTING_LOCK_CANCEL,AppConstants.SETTING_LOCK_CANCEL);
                            MobclickAgent.onEvent(SettingActivity.this, AppConstants.EVENT_SETTING,map);
                            locks.setChecked(false);
                        }
                    })
                    .createDialog();
            // Back closes the dialog as 取消 does: the switch goes off again.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    locks.setChecked(false);
                }
            });
            dialog.show();
        } else {
            // Turning off clears the flag and removes the saved "gesturePsd" entry through
            // SharedPrefsUtil, a different helper from the PreferencesUtils that holds the flag.
            PreferencesUtils.putBoolean(SettingActivity.this, "isLocks", false);
            //清空密码锁
            SharedPrefsUtil.remove(XGApplication.getAppContext(),"gesturePsd");
        }
    }


    /**
     * Must run after ViewUtils.inject, since cb and locks are null until then. If restoring a
     * switch fires its listener, a stored true is stopped by the guards in the two listeners.
     */
    protected void initViews(){
        //网络流量
        boolean isOpen = PreferencesUtils.getBoolean(SettingActivity.this, "isOpen");
        cb.setChecked(isOpen);
        //密码锁
        boolean isLocks = PreferencesUtils.getBoolean(SettingActivity.this, "isLocks");
        locks.setChecked(isLocks);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        mContext = this;
        initViews();
        // The label is "V" followed by whatever JPushUtils.GetVersion returns.
        GetVersions.setText("V"+ JPushUtils.GetVersion(getApplicationContext()));
    }
    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(name); // 统计页面
        Map<String,String> map = new HashMap<String, String>();
        map.put(AppConstants.EVENT_SETTING,AppConstants.EVENT_SETTING);
        // Logged on every resume, including a return from the help, about or feedback screens, so
        // it counts visits rather than launches.
        MobclickAgent.onEvent(SettingActivity.this, AppConstants.EVENT_SETTING,map);
    }
    @Override
    public void onPause() {
        super.onPause();
        // Ends the page started in onResume under the same name.
        MobclickAgent.onPageEnd(name);
    }
    @Override
    protected void onStop() {
        super.onStop();
    }
}
