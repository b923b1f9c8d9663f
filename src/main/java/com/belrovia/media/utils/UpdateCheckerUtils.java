/*
 * Checks a server for a newer app version, then either tells the user by dialog or notification or
 * downloads and installs the new package at once. The check methods store the calling Activity and
 * the notice mode in static fields and send a POST. The parse methods then compare the returned
 * versionCode with the installed one. NewDownLoad registers a progress receiver, shows a download
 * notification and starts the download; on completion it broadcasts to that receiver, which
 * updates the notification and unregisters itself, and then installs the file. All state is
 * static, so a later check overwrites the context and mode that callbacks still in flight will
 * read.
 */
package com.belrovia.media.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.belrovia.media.constants.AppConstants;
import com.belrovia.media.application.XGApplication;
import com.belrovia.media.services.DownloadObserver;
import com.belrovia.media.services.DownloadService;
import com.belrovia.media.views.RemindDialog;

import java.io.File;

import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.utils.KJLoger;

import tv.danmaku.ijk.media.demo.R;

/**
 * 自动更新工具类，检测更新，显示对话框或者Notification提醒用户
 */
@TargetApi(4)
public class UpdateCheckerUtils {
    /**
     * 显示在dialog中
     */
    private static final int NOTICE_DIALOG = 1;

    /**
     * 显示在notification中
     */
    private static final int NOTICE_NOTIFICATION = 2;

    /**
     * Replaced by each NewDownLoad call; UIRecive updates whichever notification this field holds
     * when a broadcast arrives.
     */
    static NotificationDown mNotificationDown;
    /**
     * Set by NewDownLoad and cleared by UIRecive when it unregisters; UIRecive's identity check
     * compares against this field.
     */
    static UIRecive mBroadcastReceiver = null;
    /**
     * The Activity from the last check call; the response callbacks, dialog and notification read
     * it later.
     */
    private static Activity mContext;
    /**
     * 当前显示方式
     */
    private static int mTypeOfNotice;
    /**
     *是否提示信息
     */
    public static boolean isTip = false;

    /**
     * 下载新版本安装包，完成后安装
     *
     * @param apkurl 安装包地址
     * @param apkid 下载通知id
     */
    public static void NewDownLoad(String apkurl, int apkid){
      // The notification, receiver and install all use the application instance as context, not
      // mContext.
      mNotificationDown=new NotificationDown(XGApplication.instance );
        mBroadcastReceiver = new UIRecive();
        // 注册更新下载进度的广播
        IntentFilter intentFilter = new IntentFilter();
        // This must match the action set on the completion intent in onComplete, or the receiver
        // never gets it and stays registered.
        intentFilter.addAction("UPADTE_PROGRESS");
        XGApplication.instance.  registerReceiver(mBroadcastReceiver, intentFilter);

        mNotificationDown.showNotification(apkid);
        //开始下载
        DownloadManager.getInstance().download(apkurl, apkid, new DownloadObserver() {
            @Override
            public void onComplete() {
             //完成以后 ，进行判断是否需要安装 并安装
                if (downloadInfo != null) {
                    Intent intent = new Intent();
                    // Marking the info complete before broadcasting is what lets UIRecive
                    // unregister itself on this intent.
                    downloadInfo.setIsCompelte(true);
                    intent.putExtra("info", downloadInfo);
                    intent.setAction("UPADTE_PROGRESS");
                    // Sent before the install starts, so the receiver gets the completion even
                    // though the install call follows.
                    XGApplication.instance.sendBroadcast(intent);
                    File new_apk_file = SystemTool.getFile(downloadInfo.getFileName());
                    SystemTool.installAPK(XGApplication.instance, new_apk_file.toString());
                }
            }

            @Override
            public void onNext(DownloadInfo o) {
                super.onNext(o);
            }
        });
    }

    /**
     * 在dialog中显示更新情况
     *
     * @param context
     * @param url
     */
    public static void checkForDialog(Activity context, String url) {
        // Stored before the request so the response callback can read them; dialog mode makes
        // parseJson call showDialog for a newer version.
        mContext = context;
        mTypeOfNotice = NOTICE_DIALOG;
        checkForUpdates(url);
    }
    /**
     * 检查更新，有新版本时直接下载
     *
     * @param context
     * @param url
     */
    public static void checkForDialog2(Activity context, String url) {
        // Same stored state as checkForDialog, but the response goes to parseJson2, which
        // downloads without asking.
        mContext = context;
        mTypeOfNotice = NOTICE_DIALOG;
        checkForUpdates2(url);
    }

    /**
     * 在notification中显示更新情况
     *
     * @param context
     * @param url
     */
    public static void checkForNotification(Activity context, String url) {
        // Notification mode makes parseJson call showNotification instead of showDialog.
        mContext = context;
        mTypeOfNotice = NOTICE_NOTIFICATION;
        checkForUpdates(url);
    }

    /**
     * 获取更新
     *
     * @param url
     */
    private static void checkForUpdates(String url) {
        // POSTs with no parameters through the xUtils client; only onSuccess acts, so failures are
        // logged and the user sees nothing.
        XGApplication.getConfiguredHttpUtils().send(HttpRequest.HttpMethod.POST, url,null, new RequestCallBack<String>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                KJLoger.debug("获取更新信息 = " + responseInfo.result);
                parseJson(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                KJLoger.debug("出现异常 = " + msg);
            }
        });
    }

    /**
     * 获取更新
     *
     * @param url
     */
    private static void checkForUpdates2(String url) {
        XGApplication.getConfiguredHttpUtils();
        // Uses the KJFrame client; failures reach the user as a toast with the error message, and
        // successes go to parseJson2.
        XGApplication.getKJHttp().post(url,null,true,new HttpCallBack() {

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                Toast.makeText(mContext,strMsg,Toast.LENGTH_SHORT ).show();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                parseJson2(t);
            }
        });
    }

    /**
     * 下载安装包
     *
     * @param url
     */
    private static void goToDownload(String url) {
        // Starts DownloadService directly, with the URL under the same string-resource key that
        // showNotification uses.
        Intent intent = new Intent(mContext.getApplicationContext(), DownloadService.class);
        intent.putExtra(mContext.getString(R.string.apk_download_url), url);
        mContext.startService(intent);
    }

    /**
     * 解析json数据，获取当前更新地址，新版本内容，当前版本号
     *
     * @param json
     */
    private static void parseJson(String json) {
        // Expects a "data" object with versionCode, url, content and versionName; a missing
        // versionCode reads as 0 and a missing string as "".
        JSONObject data = JSONUtils.getJSONObject(json, "data", null);
       int versionNo = JSONUtils.getInt(data, "versionCode", 0);
        String apkUrl = JSONUtils.getString(data, "url", "");
        String notice = JSONUtils.getString(data, "content", "");
        String versionName = JSONUtils.getString(data, "versionName", "");

        try {
            // Only a strictly larger server code counts as new: server 12 against installed 11
            // prompts the user, but 11 against 11 takes the up-to-date branch.
            if (versionNo > mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode) {
                if (mTypeOfNotice == NOTICE_NOTIFICATION)
                    showNotification(notice, apkUrl);
                else if (mTypeOfNotice == NOTICE_DIALOG)
                    showDialog(notice, apkUrl);
            } else {
                // The up-to-date toast appears only when a caller has set isTip; the log line is
                // written either way.
                if (isTip) {
                    ToastUtils.show(mContext, "当前已经是最新版本");
                }
                KJLoger.debug("当前已经是最新版本" + versionName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, nothing is shown to the user.
            e.printStackTrace();
        }
    }

    /**
     * 解析json数据，有新版本时直接下载更新
     *
     * @param json
     */
    private static void parseJson2(String json) {
        JSONObject data = JSONUtils.getJSONObject(json, "data", null);
        int versionNo = JSONUtils.getInt(data, "versionCode", 0);
        String apkUrl = JSONUtils.getString(data, "url", "");
        String notice = JSONUtils.getString(data, "content", "");
        String versionName = JSONUtils.getString(data, "versionName", "");

        try {
            // Same comparison as parseJson, but a newer version is downloaded at once, with
            // AppConstants.UPDATE_ID as the notification id.
            if (versionNo > mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode) {
                // Both branches make the same call, so the notice mode has no effect here.
                if (mTypeOfNotice == NOTICE_NOTIFICATION)
                    NewDownLoad(apkUrl, AppConstants.UPDATE_ID);
                else if (mTypeOfNotice == NOTICE_DIALOG)
                    NewDownLoad(apkUrl, AppConstants. UPDATE_ID);
            } else {
                // Nothing is shown when the app is already up to date, whatever isTip holds.
                if (isTip) {
                    // 已是最新版本，此方式下不提示
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 以dialog形式显示新版本信息，以及更新按钮
     *
     * @param notice
     * @param apkUrl
     */
    public static void showDialog(String notice, final String apkUrl) {
        RemindDialog dialog = new RemindDialog.Builder(mContext)
                .setTitle("发现新版本")
                .setMessage(notice)
                .setPositive("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Log.e("apkUrl:-------", ":" + apkUrl);
                        Toast.makeText(mContext,"apkUrl:" + apkUrl,Toast.LENGTH_SHORT ).show();
                        NewDownLoad(apkUrl, AppConstants.UPDATE_ID);
                    }
                })
                .setNegtive("以后再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining only closes the dialog and keeps no state, so the next check
                        // that finds the version shows it again.
                        dialog.dismiss();
                    }
                }).createDialog();
        dialog.show();
    }

    /**
     * 以通知栏的形式，显示新版本信息，点击后开始下载
     *
     * @param notice
     * @param url
     */
    public static void showNotification(String notice, String url) {

        // Tapping this notification starts DownloadService, not NewDownLoad.
        Intent intent = new Intent(mContext, DownloadService.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(mContext.getString(R.string.apk_download_url), url);
        // With request code 0 and FLAG_UPDATE_CURRENT, a later call reuses this pending intent and
        // replaces its URL extra.
        PendingIntent pendingIntent = PendingIntent.getService(mContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        int mIcon = mContext.getApplicationInfo().icon;
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext)
                .setTicker(mContext.getString(R.string.newUpdateAvailable))
                .setContentTitle(mContext.getString(R.string.newUpdateAvailable))
                .setContentText(notice)
                .setSmallIcon(mIcon)
                .setContentIntent(pendingIntent);
        Notification mNotification;
        mNotification = mBuilder.build();
        // notification click auto dismiss
        mNotification.flags = Notification.FLAG_AUTO_CANCEL;
        NotificationManager mManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is fixed at 0, so each new notice replaces the previous one.
        mManager.notify(0, mNotification);
    }

    /**
     * Receives the "UPADTE_PROGRESS" broadcasts registered in NewDownLoad and passes each
     * DownloadInfo to the current download notification.
     */
    public static class UIRecive extends BroadcastReceiver {
        /**
         * ui显示下载进度
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // onComplete puts the DownloadInfo under this key.
            DownloadInfo info = (DownloadInfo) intent.getSerializableExtra("info");
            //更新Ui

            mNotificationDown.updateProgress(info);
            // The download is done: the receiver that NewDownLoad registered for it goes too.
            if (info.isCompelte() && mBroadcastReceiver == this) {
                // Only the receiver this field still holds gets here, so a receiver replaced by a
                // later NewDownLoad call leaves the newer one in place.
                mBroadcastReceiver = null;
                XGApplication.instance.unregisterReceiver(this);
            }
        }
    }
}
