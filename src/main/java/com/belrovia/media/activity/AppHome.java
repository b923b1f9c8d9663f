/*
 * Hosts the main screen: a bottom radio group switches among three fragments that share one
 * container, and each is added on first use, then only hidden or shown. onCreate runs a fixed
 * sequence: it asks for permissions, takes a Wi-Fi multicast lock held until onDestroy, purges the
 * playerad folder once, copies the cached ad settings into single preference keys (downloading the
 * ad video if one is set), adopts fragments the manager restored, selects tab 0, registers the
 * message receiver, passes the launch intent to the player helper and starts an update check. The
 * added flags, shared by setTabSelection and hideFragments, keep each fragment in the container at
 * most once.
 */
package com.belrovia.media.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;
import com.umeng.analytics.MobclickAgent;
import com.belrovia.media.constants.AppConstants;
import com.belrovia.media.application.XGApplication;
import com.belrovia.media.fragments.BrowserOpenFragment;
import com.belrovia.media.fragments.DownLoadManagerFragment;
import com.belrovia.media.fragments.ResourceFragment;
import com.belrovia.media.utils.Cache;
import com.belrovia.media.utils.JPushUtils;
import com.belrovia.media.utils.JSONUtils;
import com.belrovia.media.utils.PreferencesUtils;
import com.belrovia.media.utils.SDCardUtils;
import com.belrovia.media.utils.StringUtils;
import com.belrovia.media.utils.TimeUtils;
import com.belrovia.media.utils.UnicodeToChinese;
import com.belrovia.media.utils.XGUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.utils.KJLoger;

import tv.danmaku.ijk.media.demo.R;

/**
 * ViewUtils.inject in onCreate reads this annotation to set the layout, then fills bottom_group
 * and wires onCheckedChanged; the annotated fields stay null until that call.
 */
@ContentView(R.layout.apphome)
public class AppHome extends FragmentActivity {

    /**
     * Time in milliseconds of the last back press that showed the exit toast; it starts at 0, so
     * the first press can only show the toast.
     */
    private long exitTime;
    @ViewInject(R.id.bottom_group)
    public RadioGroup bottom_group;
    /**
     * Set in onCreate before the first setTabSelection call; setTabSelection dereferences it, so
     * calling it earlier throws a NullPointerException.
     */
    private FragmentManager fragmentManager;
    /**
     * These start as fresh instances, but onCreate swaps in any copy the fragment manager
     * restored, so after onCreate the fields point at the fragments really in the container.
     */
    public BrowserOpenFragment net = new BrowserOpenFragment();
    public ResourceFragment vpn = new ResourceFragment();
    public DownLoadManagerFragment down = new DownLoadManagerFragment();
    /**
     * Each flag turns true only in the same step as its transaction.add, or in onCreate for a tab
     * the manager restored. hideFragments and setTabSelection rely on these flags to tell add from
     * show.
     */
    private boolean netIsAdd = false;
    private boolean vpnIsAdd = false;
    private boolean downIsAdd = false;

    /**
     * Page name reported to the analytics SDK in onResume and onPause.
     */
    private String name = "AppHome";
    private final String mPageName = "AppHome";

    /**
     * Maps the checked button to a tab index: download_manager gives 0, netvpn gives 2, and any
     * other id keeps the default 1, the browser tab. The Cache.clear_text broadcast goes out after
     * each switch.
     */
    @OnRadioGroupCheckedChange({R.id.bottom_group})
    public void onCheckedChanged(RadioGroup frm, int id) {
        int pos = 1;
        switch (id) {
            case R.id.download_manager:
                pos = 0;
                break;
            case R.id.netvpn:
                pos = 2;
                break;
        }
        setTabSelection(pos);
        sendBroadcast(new Intent(Cache.clear_text));
    }

    /**
     * Set to this in onCreate; the HTTP callbacks, preferences and analytics calls use it as their
     * context.
     */
    private Activity mContext;

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult only forwards to
     * super, so the code is never compared.
     */
    private final int SDK_PERMISSION_REQUEST = 127;
    KJHttp kjHttp;

    /**
     * 定位、SD卡读写、电话状态权限获取
     */
    @TargetApi(23)
    private void getPersimmions() {
        // checkSelfPermission and requestPermissions exist only from API 23; below that,
        // permissions are granted at install time and nothing is requested here.
        if (Build.VERSION.SDK_INT >= 23) {
            ArrayList<String> permissions = new ArrayList<>();
                /***
                 * 定位权限为必须权限，用户如果禁止，则每次进入都会申请
                 */
            // 定位精确位置
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }

                /*
                 * 读写权限和电话状态权限非必要权限(建议授予)只会申请一次，用户同意或者禁止，只会弹一次
                 */
            // 读写权限
            if (addPermission(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissionInfo += "Manifest.permission.WRITE_EXTERNAL_STORAGE Deny \n";
            }
            // 读取电话状态权限
            if (addPermission(permissions, Manifest.permission.READ_PHONE_STATE)) {
                permissionInfo += "Manifest.permission.READ_PHONE_STATE Deny \n";
            }

            // All missing permissions go out in one batched request; an empty list means nothing
            // needs asking, so no dialog appears.
            if (permissions.size() > 0) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), SDK_PERMISSION_REQUEST);
            }
        }
    }

    /**
     * Adds the permission to the batch only when it is missing and no rationale is due, which is
     * the first ask or after the user chose not to be asked again, and returns false in that case.
     * It returns true when the permission is already granted or a rationale would be shown.
     */
    @TargetApi(23)
    private boolean addPermission(ArrayList<String> permissionsList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) { // 如果应用没有获得对应权限,则添加到列表中,准备批量申请
            if (shouldShowRequestPermissionRationale(permission)) {
                return true;
            } else {
                permissionsList.add(permission);
                return false;
            }

        } else {
            return true;
        }
    }

    private String permissionInfo;

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Acquired in onCreate and released in onDestroy. While it is held, the Wi-Fi adapter passes
     * multicast packets to the app, which Android otherwise filters out.
     */
    private WifiManager.MulticastLock lock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        mContext = this;
        // The permission request is asynchronous; onCreate goes on without waiting for the user's
        // answer.
        getPersimmions();

        // 获得UDP服务器的网络锁定
        WifiManager manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        lock = manager.createMulticastLock("xg wifi");
        lock.acquire();

        // The IsfilesDele flag is written before the delete, so the playerad folder is purged once
        // per install, until preferences are cleared, even if the delete fails partway.
        if (!PreferencesUtils.getBoolean(getApplicationContext(), "IsfilesDele")) {
            PreferencesUtils.putBoolean(getApplicationContext(), "IsfilesDele", true);
            // Same playerad folder that DownloadAD saves the ad video into.
            File file = new File(SDCardUtils.getSavePath("playerad"));
            delete(file); // 删除广告文件夹里面的文件
        }

        // Runs before the tab fragments are created, so the ad preference keys it writes are
        // already set when the first tab is shown.
        isPlayAds();
        fragmentManager = getSupportFragmentManager();
        // A restored activity gets its tabs back from the manager: they count as added, so no
        // second copy is added on top.
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment instanceof DownLoadManagerFragment) {
                down = (DownLoadManagerFragment) fragment;
                downIsAdd = true;
            } else if (fragment instanceof BrowserOpenFragment) {
                net = (BrowserOpenFragment) fragment;
                netIsAdd = true;
            } else if (fragment instanceof ResourceFragment) {
                vpn = (ResourceFragment) fragment;
                vpnIsAdd = true;
            }
        }
        // Tab 0 is the download manager, so it is the first tab shown on every create.
        setTabSelection(0);
        // Register MessageReceiver
        registerMessageReceiver();
        // The launch intent goes to the player helper; onNewIntent does the same for later
        // intents, so a link reaches the player whether the activity is new or reused.
        XGUtil.PlayMovies(getIntent(), mContext);
        // 更新检查
        CheckUpdateApk();
    }


    /**
     * Drops any cached reply for the update URL, then posts to it with no parameters so a fresh
     * response arrives. On success, the decoded reply's model field picks the check: "1" runs
     * CheckUpdateTask, and any other value, including a missing field (null), runs
     * CheckUpdateTask2. On failure CheckUpdateTask runs, so one of the two checks runs either way.
     */
    public void CheckUpdateApk() {
        kjHttp = new KJHttp();
        kjHttp.removeCache(getString(R.string.check_which_update_url));
        String url = String.format(getString(R.string.check_which_update_url));
        kjHttp.post(url, null, new HttpCallBack() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                KJLoger.debug("获取数据失败!" + strMsg);
                TimeUtils.CheckUpdateTask(mContext);
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                Log.e("------更新检查1--", "t: " + t);
                KJLoger.debug("更新检查2 = " + UnicodeToChinese.decode(t));
                String model = JSONUtils.getString(UnicodeToChinese.decode(t), "model", null);
                Log.e("------更新检查3---", "model: " + model);
                if ("1".equals(model)) {
                    TimeUtils.CheckUpdateTask(mContext);
                } else {
                    TimeUtils.CheckUpdateTask2(mContext);
                }
            }
        });
    }

    /**
     * Undoes the receiver registration and multicast lock that onCreate sets up unconditionally,
     * so both are released unconditionally here.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(mMessageReceiver);
        lock.release();
        KJLoger.debug("onDestory杀死进程");
        super.onDestroy();
    }

    /**
     * Queues a hide for each fragment already in the container. The caller then shows or adds the
     * chosen one in the same transaction, so only that one ends up visible after commit.
     */
    public void hideFragments(FragmentTransaction transaction) {
        if (netIsAdd) {
            transaction.hide(net);
        }
        if (downIsAdd) {
            transaction.hide(down);
        }
        if (vpnIsAdd) {
            transaction.hide(vpn);
        }
    }

    // 再点击一次退出
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Two back presses within one second exit. A press more than 1000 ms after the last
        // recorded one shows the toast and records the time; a quicker one finishes the activity
        // and ends the process with System.exit(0). Example: presses at 5000 and 5600 ms exit,
        // while 5000 and 6200 ms only toast twice. Returning true stops the default back handling
        // from finishing the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((System.currentTimeMillis() - exitTime) > 1000) {
                Toast.makeText(getApplicationContext(), "再按一次退出", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();

            } else {
                this.finish();
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * mIndex 0, 1 and 2 select the download manager, browser and resource tabs. Any other value
     * hides all three and shows none. Each selection, including a repeat of the current tab, sends
     * one analytics event named after the tab. commit runs the change asynchronously and throws if
     * called after the activity has saved its state.
     */
    public void setTabSelection(int mIndex) {
        // 开启一个Fragment事务
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
        hideFragments(transaction);

        switch (mIndex) {
            case 0:
                if (!downIsAdd) {
                    transaction.add(R.id.content, down); //添加下载管理
                    // The flag flips in the same step as the add, so a second call before this
                    // commit executes takes the show branch instead of adding the fragment twice.
                    downIsAdd = true;

                } else {
                    transaction.show(down);
                }

                // The event map carries the event name as both key and value.
                Map<String, String> map1 = new HashMap<>();
                map1.put(AppConstants.EVENT_DOWNLOAD, AppConstants.EVENT_DOWNLOAD);
                MobclickAgent.onEvent(mContext, AppConstants.EVENT_DOWNLOAD, map1);
                break;
            case 1:
                if (!netIsAdd) {
                    transaction.add(R.id.content, net); // 添加网页浏览
                    netIsAdd = true;

                } else {
                    transaction.show(net);
                }

                Map<String, String> map2 = new HashMap<>();
                map2.put(AppConstants.EVENT_BROWSER, AppConstants.EVENT_BROWSER);
                MobclickAgent.onEvent(mContext, AppConstants.EVENT_BROWSER, map2);
                break;
            case 2:
                if (!vpnIsAdd) {
                    transaction.add(R.id.content, vpn); // 添加视频资源
                    vpnIsAdd = true;

                } else {
                    transaction.show(vpn);
                }

                Map<String, String> map3 = new HashMap<>();
                map3.put(AppConstants.EVENT_RESOURCE, AppConstants.EVENT_RESOURCE);
                MobclickAgent.onEvent(mContext, AppConstants.EVENT_RESOURCE, map3);
                break;

            default:
                break;
        }
        transaction.commit();
    }

    /**
     * 删除文件夹和文件夹里面的文件
     *
     * @param file
     */
    public void delete(File file) {
        // Deletes depth first: a file goes at once, and a directory goes after each of its
        // children. A path that is neither, such as a missing one, is left alone. listFiles
        // returns null on an I/O error; the directory delete is then still tried. All delete
        // results are ignored.
        if (file.isFile()) {
            file.delete();
            return;
        }
        if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            if (childFiles == null || childFiles.length == 0) {
                file.delete();
                return;
            }
            for (int i = 0; i < childFiles.length; i++) {
                delete(childFiles[i]);
            }
            file.delete();
        }
    }

    /**
     * 判断是否要播放广告
     */
    private void isPlayAds() {
        // 获取广告信息
        String adsJsonString = PreferencesUtils.getString(mContext, getString(R.string.adsinfo));
        System.out.println("adsJsonString = " + adsJsonString);
        // Splits the cached ad JSON into preference keys. videoAd and pauseAd are fetched as
        // strings and parsed again for their fields, and a missing field falls back to "" or 0.
        // Example: {"videoAd":{"show":1,"videoUrl":"v.mp4"}} sets isShowAds true, isShowDialog
        // false and adsaddress to v.mp4, then calls DownloadAD.
        String videoAd = JSONUtils.getString(adsJsonString, "videoAd", "");
        String pauseAd = JSONUtils.getString(adsJsonString, "pauseAd", "");
        String videoUrl = JSONUtils.getString(videoAd, "videoUrl", "");
        String jumpUrl = JSONUtils.getString(videoAd, "adUrl", "");
        String pauseImgUrl = JSONUtils.getString(pauseAd, "imgUrl", "");
        String pauseUrl = JSONUtils.getString(pauseAd, "adUrl", "");
        // 是否显示广告
        int showVideoAd = JSONUtils.getInt(videoAd, "show", 0);
        int showPauseAd = JSONUtils.getInt(pauseAd, "show", 0);
        // Any nonzero show value turns the flag on, and 0 or a missing field turns it off, so a
        // value left over from an earlier ad config is overwritten on each run.
        if (showVideoAd != 0) {
            PreferencesUtils.putBoolean(mContext, "isShowAds", true);
        } else {
            PreferencesUtils.putBoolean(mContext, "isShowAds", false);
        }
        if (showPauseAd != 0) {
            PreferencesUtils.putBoolean(mContext, "isShowDialog", true);
        } else {
            PreferencesUtils.putBoolean(mContext, "isShowDialog", false);
        }
        // 广告内容
        PreferencesUtils.putString(mContext, "adsaddress", videoUrl); // 广告地址
        PreferencesUtils.putString(mContext, "jumpaddress", jumpUrl); // 广告跳转网页
        PreferencesUtils.putString(mContext, "pauseIcon", pauseImgUrl); // 暂停广告图标
        PreferencesUtils.putString(mContext, "pauseUrl", pauseUrl); // 暂停广告跳转网页

        // The trim only affects this test: a URL of spaces is skipped, but a non-blank one is
        // stored and downloaded untrimmed.
        if (!StringUtils.isEmpty(videoUrl.trim())) {
            DownloadAD(videoUrl);
        }
    }

    /**
     * Saves the ad video under playerad, named after the file name taken from the URL, and keeps
     * the adloaded preference in step with it. A present, non-empty file sets it true with no
     * request. Otherwise it is set false, the download starts, and the callback sets it true on
     * success or false on failure.
     */
    private void DownloadAD(String url) {
        String video = "playerad" + File.separator + SDCardUtils.getFileName(url);
        String savePath = SDCardUtils.getSavePath(video);
        File file = new File(savePath);
        KJHttp kjh = XGApplication.getKJHttp();
        // 表示是否已经单次请求了广告
        boolean loaded = PreferencesUtils.getBoolean(mContext, "adloaded");
        boolean fileisexist = false;
        fileisexist = file.exists();
        // 文件的长度
        long tempSize = 0;
        KJLoger.debug("文件存在吗??fileisexist = " + fileisexist);
        try {
            tempSize = file.length();
        } catch (Exception e) {
            KJLoger.debug("获取文件大小出现异常");
        }
        // File.length returns 0 for a missing file, so an empty file left on disk is downloaded
        // again like a missing one.
        if (fileisexist && tempSize != 0) {
            PreferencesUtils.putBoolean(mContext, "adloaded", true);
        } else {
            // 目前是临时文件，有没有下载
            System.out.println("目前是临时文件，有没有下载");
            // Marked false before the request starts, so a download still in progress reads as not
            // loaded.
            PreferencesUtils.putBoolean(mContext, "adloaded", false);
            kjh.download(savePath, url, new HttpCallBack() {
                @Override
                public void onFailure(int errorNo, String strMsg) {
                    super.onFailure(errorNo, strMsg);
                    KJLoger.debug(errorNo + "====" + strMsg);
                    PreferencesUtils.putBoolean(mContext, "adloaded", false);
                }

                @Override
                public void onLoading(long count, long current) {
                    super.onLoading(count, current);
                    KJLoger.debug(count + "====" + current);
                }

                @Override
                public void onSuccess(byte[] t) {
                    super.onSuccess(t);
                    PreferencesUtils.putBoolean(mContext, "adloaded", true);
                }
            });
        }
    }

    /**
     * 如果当前页面在最前台显示，isForeground = true,否则是false
     */
    public static boolean isForeground = false;
    /**
     * Action the receiver filters on; a sender has to use exactly this string for its broadcast to
     * reach the receiver.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    private MessageReceiver mMessageReceiver;

    /**
     * Registered in onCreate and unregistered in onDestroy, so messages arrive only while this
     * activity exists. Priority 1000 only affects the delivery order of ordered broadcasts.
     */
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(1000);// 注册广播接收器的优先级
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);
    }

    @Override
    protected void onResume() {
        // isForeground is set here and cleared in onPause, so it is true only between resume and
        // pause. lowStorageDismissed is reset on each resume.
        isForeground = true;
        super.onResume();
        MobclickAgent.onPageStart(name);
        MobclickAgent.onResume(mContext);
        XGApplication.lowStorageDismissed = false;
    }

    @Override
    protected void onPause() {
        KJLoger.debug("onPause===============");
        isForeground = false;
        super.onPause();
        MobclickAgent.onPageEnd(name);
        MobclickAgent.onPause(mContext);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        KJLoger.debug("onRestart===============");
    }

    @Override
    protected void onStart() {
        super.onStart();
        KJLoger.debug("OnStart===============");
    }

    @Override
    protected void onStop() {
        super.onStop();
        KJLoger.debug("onStop===============");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every activity that returns here, whatever requestCode or resultCode: it sets
        // three XGApplication flags to true and broadcasts broad_offLine with type 1, then
        // broad_history.
        XGApplication.isDownloading = true;
        XGApplication.inForeground = true;
        XGApplication.isPlayingMovie = true;
        Intent intent = new Intent(Cache.broad_offLine);
        intent.putExtra("type", 1);
        sendBroadcast(intent);
        sendBroadcast(new Intent(Cache.broad_history));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        KJLoger.debug("切换后intent" + intent.toString());
        // setIntent is not called, so getIntent still returns the launch intent; the new intent
        // goes only to the player helper.
        XGUtil.PlayMovies(intent, mContext);
    }

    /**
     * Inner class, so it holds a reference to the activity; registerMessageReceiver registers it
     * only for MESSAGE_RECEIVED_ACTION.
     */
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String messge = intent.getStringExtra(KEY_MESSAGE);
                String extras = intent.getStringExtra(KEY_EXTRAS);
                StringBuilder showMsg = new StringBuilder();
                showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
                if (!JPushUtils.isEmpty(extras)) {
                    showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
                }
            }
        }
    }
}
