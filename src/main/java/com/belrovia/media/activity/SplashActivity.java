/*
 * Runs the launch screen: onCreate injects the views, records the installed version for analytics,
 * stores launch state "2" and opens AppHome straight away through IsShowView. The class also holds
 * a start-ad path. In it, checkAdShowNum limits how many times a day the ad may show, getAdNew
 * fetches the ad config and passes the RSATool-decrypted body to saveAds, and saveAds loads the
 * image and starts a CustomerCountDownTimer whose onFinish opens AppHome. The countdown label
 * doubles as a skip button, tapping the ad downloads the package at adUrl, and a second back press
 * within one second ends the process.
 */
package com.belrovia.media.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.belrovia.media.constants.AppConstants;
import com.belrovia.media.launcher.ActivityLauncher;
import com.belrovia.media.application.XGApplication;
import com.belrovia.media.utils.JPushUtils;
import com.belrovia.media.utils.JSONUtils;
import com.belrovia.media.utils.PreferencesUtils;
import com.belrovia.media.utils.RSATool;
import com.belrovia.media.utils.StringUtils;
import com.belrovia.media.utils.TimeUtils;
import com.belrovia.media.utils.UpdateCheckerUtils;

import java.util.Calendar;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;

import tv.danmaku.ijk.media.demo.R;

@ContentView(R.layout.activity_splash)
public class SplashActivity extends Activity {
    /**
     * Page name reported to MobclickAgent in onResume and onPause.
     */
    private String name = "SplashActivity";
    private Activity mContext;
    @ViewInject(R.id.as_countdown)
    private TextView countDown;
    @ViewInject(R.id.splash_ad)
    private ImageView splashAd;
    @ViewInject(R.id.ad_layout)
    private RelativeLayout bglayout;

    private int downX = 0;
    private int downY = 0;
    private int moveX = 0;
    private int moveY = 0;
    /**
     * Time of the last back press that showed the exit toast; it is 0 until the first press, so
     * the first press always shows the toast.
     */
    private long exitTime;

    private Handler mHandler = new Handler();

    KJHttp kjHttp;
    /**
     * Ad display length in seconds; it stays 2 unless saveAds reads a "time" value, and it is used
     * only when the countdown timer is first built.
     */
    int ADShow_time = 2;
    int adshow_Allcount = 0;
    int adshow_count = 0;
    /**
     * Static, so the last ad link set by saveAds is shared by every SplashActivity instance in the
     * process.
     */
    private static String adUrl;
    private boolean isClick;
    /**
     * True only after the ad image has loaded; startDownTimer shows the countdown label only in
     * that case.
     */
    private boolean isShowAd;

    /**
     * Built once by startDownTimer and reused; the skip click, the ad click and the double back
     * press cancel it so onFinish does not open AppHome a second time.
     */
    private CustomerCountDownTimer downTimer;


    private void initView() {
    }

    /**
     * Parses the ad config and chooses between the plain timer and showing the ad image. A blank
     * string skips all parsing and starts the countdown with the current ADShow_time. The string
     * must not be null, because trim is called on it first.
     */
    private void saveAds(String json) {
        Log.e("加载广告：-----", "json：" + json);

        if (StringUtils.isEmpty(json.trim())) {
            startDownTimer();
            return;
        }


        // The raw config is cached under the adsinfo key, and the daily cap from "count" is stored
        // as a string for checkAdShowNum to read on a later launch; a missing key yields -1.
        PreferencesUtils.putString(mContext, getString(R.string.adsinfo), json);
        String json_adInfo = JSONUtils.getString(json, "startAd", "");
        String logoimageUrl = JSONUtils.getString(json_adInfo, "imgUrl", "");
        ADShow_time = JSONUtils.getInt(json_adInfo, "time", -1);
        adshow_Allcount = JSONUtils.getInt(json_adInfo, "count", -1);
        PreferencesUtils.putString(mContext, "ad_showAllcounts", "" + adshow_Allcount);
        adUrl = JSONUtils.getString(json_adInfo, "adUrl", "");
        // Only an explicit show value of 0 hides the ad; a missing "show" key gives -1, so the
        // image is still loaded.
        int showAd = JSONUtils.getInt(json_adInfo, "show", -1);
        if (showAd == 0) {
            isShowAd = false;
            startDownTimer();
            return;
        }
        // Hides the background layout so the ad image is what stays visible while Glide loads it.
        bglayout.setVisibility(View.GONE);
        splashAd.setVisibility(View.VISIBLE);
        // Both listener outcomes start the countdown, so the screen moves on whether or not the
        // image arrives; only a successful load sets isShowAd and so reveals the countdown label.
        // Returning false leaves Glide to put the drawable into splashAd as usual.
        Glide.with(mContext).load(logoimageUrl).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                isShowAd = false;
                startDownTimer();
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                isShowAd = true;
                startDownTimer();
                return false;
            }
        }).diskCacheStrategy(DiskCacheStrategy.ALL).into(splashAd);
    }

    private void startDownTimer() {

        // The duration is fixed here on first use: ADShow_time 5 gives a 5000 ms timer ticking
        // every 1000 ms. Later calls only cancel and restart the same timer, so a changed
        // ADShow_time no longer applies.
        if (downTimer == null) {
            downTimer = new CustomerCountDownTimer(ADShow_time * 1000, 1000);
        } else {
            downTimer.cancel();
        }
        if (isShowAd) {
            countDown.setVisibility(View.VISIBLE);
        }
        downTimer.start();

    }

    /**
     * Passes the trimmed ad link and AD_APK_ID to UpdateCheckerUtils.NewDownLoad.
     */
    public void IntallAPK(String adUrl) {
        UpdateCheckerUtils.NewDownLoad(adUrl.trim(), AppConstants.AD_APK_ID);
    }


    /**
     * Stores launch state "2", opens AppHome with isFromLayout set to true and finishes, so back
     * does not return here.
     */
    protected void IsShowView() {

        PreferencesUtils.putString(mContext, AppConstants.PREF_LAUNCH_STATE, "2");

        Bundle bundle = new Bundle();
        bundle.putBoolean("isFromLayout", true);

        ActivityLauncher.launch(SplashActivity.this, AppHome.class, bundle);
        finish();
    }

    /**
     * 倒计时
     */
    class CustomerCountDownTimer extends CountDownTimer {
        public CustomerCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // The label is updated only when it is visible, that is, when an ad is being shown.
            if (countDown.getVisibility() == View.VISIBLE) {
                countDown.setText("Over");
            }
            Bundle bundle = new Bundle();
            bundle.putBoolean("isFromLayout", true);
            ActivityLauncher.launch(SplashActivity.this, AppHome.class, bundle);
            finish();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (countDown.getVisibility() == View.VISIBLE) {
                // Shows whole seconds left by integer division; 1500 ms remaining gives "1跳过".
                countDown.setText((millisUntilFinished / 1000) + "跳过");
            }
        }
    }

    /**
     * 广告跳过
     */
    @OnClick(R.id.as_countdown)
    public void as_countdown(View view) {
        // Cancelling first keeps onFinish from opening AppHome again after the skip has already
        // done so.
        if (downTimer != null) {
            downTimer.cancel();
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFromLayout", true);
        ActivityLauncher.launch(SplashActivity.this, AppHome.class, bundle);
        finish();

    }


    @OnClick(R.id.splash_ad)
    public void splash_ad(View view) {

        // With a blank ad link the tap does nothing and the countdown keeps running.
        if (StringUtils.isEmpty(adUrl.trim())) {
            return;
        }
        if (downTimer != null) {
            downTimer.cancel();
        }

        IntallAPK(adUrl);

        // Opens AppHome with no bundle, so isFromLayout is absent on this route, unlike the
        // others.
        ActivityLauncher.launch(mContext, AppHome.class, null);
        finish();
    }


    /**
     * Enforces a daily show cap before fetching the ad. ad_daylong holds the millisecond time of
     * the first show on the current day, with "10" as the default when none is stored, and
     * ad_showcounts holds the shows since then. A new day resets the time to now and the count to
     * 1.
     */
    public void checkAdShowNum() {
        XGApplication.getKJHttp().removeCache(getString(R.string.ads_url));
        String ad_daylong = PreferencesUtils.getString(mContext, "ad_daylong", "10");
        long days = Long.parseLong(ad_daylong);
        /**
         * 获取当前毫秒值
         */
        long daylong = Calendar.getInstance().getTimeInMillis();
        String daylongString = Long.toString(daylong);
        boolean isSameday = TimeUtils.CheckIsSameDay(days, daylong, "yyyy-MM-dd");
        if (isSameday) {
            String ad_showAllcounts = PreferencesUtils.getString(mContext, "ad_showAllcounts", "0");
            int ad_showAllcounts_int = Integer.parseInt(ad_showAllcounts);
            String ad_showcounts = PreferencesUtils.getString(mContext, "ad_showcounts", "0");
            int ad_showcounts_int = Integer.parseInt(ad_showcounts);
            // Example: with a cap of 3 and 2 shows so far, the count becomes 3 and the ad is
            // fetched; on the next launch that day, 3 >= 3 turns ad_show off and saveAds("") runs
            // the plain timer. With no stored cap, the default "0" blocks every same-day show.
            if (ad_showcounts_int >= ad_showAllcounts_int) {
                PreferencesUtils.putBoolean(mContext, "ad_show", false);
                saveAds("");
                countDown.setVisibility(View.GONE);
                return;
            } else {
                /**
                 * 显示次数加一
                 */
                ad_showcounts_int++;
                PreferencesUtils.putString(mContext, "ad_showcounts", "" + ad_showcounts_int);
            }
        } else {
            PreferencesUtils.putString(mContext, "ad_daylong", daylongString);
            PreferencesUtils.putString(mContext, "ad_showcounts", "" + 1);
        }

        PreferencesUtils.putBoolean(mContext, "ad_show", true);

        getAdNew();

    }

    public void getAdNew() {

        KJHttp kjHttp = XGApplication.getKJHttp();
        // Clears any cached response for the ad URL so the request fetches fresh config.
        kjHttp.removeCache(getString(R.string.ads_url));
        String url = getString(R.string.ads_url);
        Log.e("加载广告：-----", "" + url);
        kjHttp.get(url, new HttpCallBack() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                // A failed request falls back to the plain timer with the countdown label hidden.
                super.onFailure(errorNo, strMsg);
                saveAds("");
                countDown.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                // The body is decrypted with RSATool.decryptByPublic before saveAds parses it as
                // JSON; the label is made visible right after, before the image has loaded.
                saveAds(RSATool.decryptByPublic(t));
                countDown.setVisibility(View.VISIBLE);
                Log.e("加载广告：-----", "onSuccess：" + t);
                Log.e("加载广告：-----", "RSATool.decryptByPublic(t)：" + RSATool.decryptByPublic(t));
            }
        });
    }

    /**
     * 版本更新后的数据统计
     */
    public void getVersions() {
        String versionName = JPushUtils.GetVersion(getApplicationContext());
        String AppVersions = PreferencesUtils.getString(mContext, AppConstants.PREF_VERSION_KEY, "1");
        // A stored "1" means no version has been recorded yet, so the first run only stores the
        // current version. Later runs fire the analytics event when the installed version compares
        // higher, then store it. If compareVersion throws, the stored version stays unchanged.
        if ("1".equals(AppVersions)) {
            PreferencesUtils.putString(mContext, AppConstants.PREF_VERSION_KEY, versionName);
        } else {
            try {
                int compareVersion = JPushUtils.compareVersion(versionName, AppVersions);
                if (compareVersion > 0) {
                    MobclickAgent.onEvent(mContext, AppConstants.PREF_VERSION_KEY);
                }
                PreferencesUtils.putString(mContext, AppConstants.PREF_VERSION_KEY, versionName);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first, because it sets the layout and fills the view fields that every later
        // step uses.
        ViewUtils.inject(this);
        mContext = this;
        initView();

        /**
         * 获取版本号
         */
        getVersions();

        // Opens AppHome straight away, without starting the ad countdown.
        IsShowView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(name);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(name);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press, or one more than 1000 ms after the last, shows a toast and records
        // the time. A second press within 1000 ms cancels the timer, finishes and ends the process
        // with System.exit(0). Returning true consumes the key, so the default back handling does
        // not close the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((System.currentTimeMillis() - exitTime) > 1000) {
                Toast.makeText(getApplicationContext(), "再按一次退出",
                        Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                if (downTimer != null) {
                    downTimer.cancel();
                }
                finish();
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
