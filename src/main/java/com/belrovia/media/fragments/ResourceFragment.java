/*
 * Settings screen with two switches and several action rows. The switches keep the stored flags
 * "isOpen" and "isLocks" in step with the UI. onAttach stores the host activity in mContext, which
 * every handler and lifecycle method here reads. onViewCreated sets both switches from
 * preferences, and onResume sets the lock switch again. Turning a switch on goes through a
 * RemindDialog: its confirm button saves the state or opens the gesture editor, and cancelling
 * turns the switch off again. Turning a switch off writes false at once. The other rows launch
 * activities, start a version check, send mail or show the reinit dialog, and most of them also
 * log an analytics event.
 */
package com.belrovia.media.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnCompoundButtonCheckedChange;
import com.umeng.analytics.MobclickAgent;
import com.belrovia.media.constants.AppConstants;
import com.belrovia.media.activity.AboutAndHelperActivity;
import com.belrovia.media.activity.AddDownUrlActivity;
import com.belrovia.media.application.XGApplication;
import com.belrovia.media.launcher.ActivityLauncher;
import com.belrovia.media.gesture_lockpsd_demo.GestureEditActivity;
import com.belrovia.media.gesture_lockpsd_demo.SharedPrefsUtil;
import com.belrovia.media.local.LocalPlayListsActivity;
import com.belrovia.media.utils.Cache;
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

public class ResourceFragment extends BaseFragment {
    private String name = "ResourceFragment";
    /**
     * Set in onAttach; the click handlers and lifecycle methods dereference it, so they must run
     * only while the fragment is attached.
     */
    private  Activity mContext;

    /**
     * Injected by xUtils and reflects the stored "isOpen" flag; it must be injected before
     * onViewCreated, which calls setChecked on it.
     */
    @ViewInject(R.id.layout_config_check)
    private UISwitchButton configCheck;

    /**
     * Reflects the stored "isLocks" flag; onViewCreated and onResume both set it from that
     * preference.
     */
    @ViewInject(R.id.layout_locKs_check)
    private UISwitchButton locks;

    @OnClick(R.id.activity_localTV)
    private void activity_localTV(View view){
        ActivityLauncher.launch(mContext, LocalPlayListsActivity.class, null);
    }

    @OnClick(R.id.activity_newTV)
    private void activity_newTV(View view){
        ActivityLauncher.launch(mContext, AddDownUrlActivity.class, null);
    }

    /**
     * Handles every state change of configCheck, whether from a tap or from setChecked calls
     * elsewhere in this class.
     */
    @OnCompoundButtonCheckedChange(R.id.layout_config_check)
    private void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A stored true restored in onViewCreated is no tap: it asks nothing.
        if (isChecked && PreferencesUtils.getBoolean(mContext, "isOpen")) return;
        // Turning on does not save anything yet: "isOpen" becomes true only when the confirm
        // button is pressed, so leaving the dialog any other way keeps the stored flag false.
        if (isChecked) {
            RemindDialog.Builder builder = new RemindDialog.Builder(mContext);
            builder.setTitle("警告");
            builder.setMessage("此功能非常耗手机数据流量,确认开启吗?");
            builder.setPositive("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Once this is true, a later setChecked(true) from onViewCreated hits the
                    // early return instead of opening the dialog again.
                    PreferencesUtils.putBoolean(mContext, "isOpen", true);
                }
            });
            builder.setNegtive("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // setChecked(false) calls this handler again with isChecked false, so the else
                    // branch runs: it writes "isOpen" false again and, on mobile data, stops the
                    // task and sends the offline broadcast.
                    configCheck.setChecked(false);
                }
            });
            RemindDialog dialog = builder.createDialog();
            // Back closes the dialog as 取消 does: the switch goes off again.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    configCheck.setChecked(false);
                }
            });
            dialog.show();
        } else {
            PreferencesUtils.putBoolean(mContext, "isOpen", false);
            // The task is stopped and the broadcast sent only when the network works and is not
            // Wi-Fi; on Wi-Fi or with no network, only the preference changes.
            if (NetworkUtils.networkStatusOK(mContext) && !NetworkUtils.isWIFIConn(mContext)) {
                XGUtil.stopTask(mContext);
                Intent intent = new Intent(Cache.broad_offLine);
                intent.putExtra("type", 1);
                mContext.sendBroadcast(intent);
            }
        }
    }

    /**
     * Handles every state change of the lock switch. The early return lets a stored "isLocks" true
     * be restored without asking again.
     */
    @OnCompoundButtonCheckedChange(R.id.layout_locKs_check)
    private void onCheckedLock(CompoundButton buttonView, boolean isChecked) {
        if (isChecked && PreferencesUtils.getBoolean(mContext, "isLocks")) return;
        if (isChecked) {
            RemindDialog.Builder builder = new RemindDialog.Builder(mContext);
            builder.setTitle("提示");
            builder.setMessage("确定需要开启密码锁吗？");
            builder.setPositive("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent intent = new Intent();
                    intent.setClass(XGApplication.getAppContext(), GestureEditActivity.class);
                    // Confirming does not write "isLocks"; the switch stays checked only until
                    // onResume sets it from the preference again.
                    startActivity(intent);
                }
            });
            builder.setNegtive("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Calls onCheckedLock again with false, which writes "isLocks" false and
                    // removes "gesturePsd".
                    locks.setChecked(false);
                }
            });
            RemindDialog dialog = builder.createDialog();
            // Back closes the dialog as 取消 does: the switch goes off again.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    locks.setChecked(false);
                }
            });
            dialog.show();
        } else {
            // Turning the lock off clears the flag and also removes the stored "gesturePsd"
            // through SharedPrefsUtil, so the two stores change together.
            PreferencesUtils.putBoolean(mContext, "isLocks", false);
            SharedPrefsUtil.remove(XGApplication.getAppContext(),"gesturePsd");
        }
    }

    @OnClick(R.id.AboutUS)
    private void AboutUSClick(View view){
        Bundle bundle = new Bundle();
        bundle.putString("title","关于我们");
        bundle.putInt("flag", 0);
        // The activity opens first and the analytics event is logged afterwards; the event map
        // uses the same constant as key and value to name the row that was used.
        ActivityLauncher.launch(mContext, AboutAndHelperActivity.class, bundle);
        Map<String,String> map=new HashMap<>();
        map.put(AppConstants.ABOUT_US, AppConstants.ABOUT_US);
        MobclickAgent.onEvent(mContext, AppConstants.SETTINGS_EVENT, map);
    }

    @OnClick(R.id.checkVersion)
    private void CheckVersionClick(View view){
        // isTip is a static field, so this value stays set for every later use of
        // UpdateCheckerUtils until something else changes it.
        UpdateCheckerUtils.isTip = true;
        UpdateCheckerUtils.checkForDialog(mContext, mContext.getString(R.string.check_version_url));
        Map<String,String> map=new HashMap<>();
        map.put(AppConstants.CHECK_VERSION, AppConstants.CHECK_VERSION);
        MobclickAgent.onEvent(mContext, AppConstants.SETTINGS_EVENT,map);
    }

    @OnClick(R.id.feedBack)
    private void FeedBackClick(View view){
        // ACTION_SENDTO with a mailto URI throws ActivityNotFoundException when no mail app can
        // handle it; the catch turns that into a short toast.
        try {
            Uri uri = Uri.parse("mailto:feedback@videoapp.example");
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, "邮箱不存在", Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.ReInitialization)
    private void ReInitialization(View view){
        Map<String,String> map=new HashMap<>();
        map.put(AppConstants.REINITIALIZATION, AppConstants.REINITIALIZATION);
        MobclickAgent.onEvent(mContext, AppConstants.SETTINGS_EVENT,map);
        // The event is logged before the dialog is shown, so it counts taps even when the dialog
        // is then dismissed.
        Tools.showReinitDia(mContext);
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        // Runs before onCreateView, so mContext is already set when onViewCreated reads
        // preferences through it.
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout id is set before the base onCreateView call, so that call works with
        // fragment_resources.
        setLayoutId(R.layout.fragment_resources);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        // A false value leaves the switch unchecked; a true value is absorbed by the early return
        // in the change handlers.
        boolean isOpen = PreferencesUtils.getBoolean(mContext,"isOpen");
        configCheck.setChecked(isOpen);
        boolean isLock = PreferencesUtils.getBoolean(mContext,"isLocks");
        locks.setChecked(isLock);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Runs each time the fragment comes back to the front, including after the gesture editor
        // started from onCheckedLock.
        super.onResume();
        // Back from the gesture editor without a gesture leaves "isLocks" false: the switch shows it.
        locks.setChecked(PreferencesUtils.getBoolean(mContext, "isLocks"));
    }

    @Override
    protected void getServiceData() {

    }
}
