package com.belrovia.media.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evvara.xo.pulltorefresh.ILoadingLayout;
import com.evvara.xo.pulltorefresh.PullToRefreshBase;
import com.evvara.xo.pulltorefresh.PullToRefreshListView;
import com.evvara.xo.xuhe_library.util.PostDataTask;
import com.belrovia.media.WebJsBridge;
import com.belrovia.media.constants.AppConstants;
import com.belrovia.media.activity.UrlCollectionsActivity;
import com.belrovia.media.activity.UrlHistoryActivity;
import com.belrovia.media.adapters.MyViewLSPagerAdapter;
import com.belrovia.media.application.XGApplication;
import com.belrovia.media.launcher.ActivityLauncher;
import com.belrovia.media.db.CacheDao;
import com.belrovia.media.db.DatabaseHelper;
import com.belrovia.media.utils.AllChanels;
import com.belrovia.media.utils.Cache;
import com.belrovia.media.utils.ChannelDatas;
import com.belrovia.media.utils.ChannelUtils;
import com.belrovia.media.utils.Channel_contentUtils;
import com.belrovia.media.utils.HighjoinsDataUtils;
import com.belrovia.media.utils.HighjoinsUtils;
import com.belrovia.media.utils.NewHighJoinsUtils;
import com.belrovia.media.utils.PreferencesUtils;
import com.belrovia.media.utils.RegexValidateUtils;
import com.belrovia.media.utils.StringUtils;
import com.belrovia.media.utils.ToastUtils;
import com.belrovia.media.utils.Utils;
import com.belrovia.media.utils.View2KeyPanelres;
import com.belrovia.media.utils.View2KeyPanelresItem;
import com.belrovia.media.utils.XGUtil;
import com.belrovia.media.views.ProgressWebView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.utils.KJLoger;

import tv.danmaku.ijk.media.demo.R;

@SuppressLint("NewApi")
public class BrowserOpenFragment111 extends BaseFragment {

    public static final String ARGUMENT = "argument";

    private final static String TAG = "BrowserFragment";

    /**
     * Set in onAttach. onCreate, the adapters and the dialogs all use it, and onDestroy
     * unregisters the receiver through it.
     */
    private Activity mContext;
    private String mArgument;

    /**
     * Counter shared by openUrl and shouldOverrideUrlLoading and passed to XGUtil.playXG. openUrl
     * only increments it, while shouldOverrideUrlLoading resets it to 0 once it goes past 1.
     */
    int count = 0;

    private Handler mHandler = new Handler();
    /**
     * Text to be opened by openUrl. Each entry point (search button, enter key, hot keywords,
     * channel cells, onResume) writes it before calling openUrl.
     */
    private String currentText = "";
    /**
     * Static, so every instance of this fragment shares the last URL that openUrl or
     * shouldOverrideUrlLoading chose to load.
     */
    private static String currentUrlString = "";
    /**
     * Tags that payst compares against to decide which request to send and how to parse the reply.
     * They are compared with equals, so the callers must pass these exact constants.
     */
    public static String Channle_datas = "Channles_data", HighJoins_datas = "HighJion_data";
    /**
     * View mode read in onCreate and limited to 1..3. Only the value 3 makes initViews open a page
     * right away.
     */
    int viewnums = 1;
    String webUrlDefault = "https://www.baidu.com";

    public @ViewInject(R.id.fragment1_topsearch1)
    LinearLayout fragment1_topsearch1;

    public @ViewInject(R.id.webview_mains)
    FrameLayout webview_mains;

    public @ViewInject(R.id.fragment2_search2)
    LinearLayout fragment2_search2;

    public @ViewInject(R.id.fragment_mains)
    LinearLayout fragment_mains;

    private @ViewInject(R.id.net2workLL23)
    LinearLayout net2workLL23;

    public @ViewInject(R.id.main_channles)
    LinearLayout main_channles;


    public @ViewInject(R.id.net2_ie_webview) ProgressWebView mWebView;

    public @ViewInject(R.id.mylistview_webview) ProgressWebView mylistview_webview;


    private @ViewInject(R.id.browser_search)
    EditText browser_search;

    private @ViewInject(R.id.etSearch)
    EditText etSearch;

    private @ViewInject(R.id.search_Bus)
    ImageView search_Bus;
    private @ViewInject(R.id.brow_souchangs)
    ImageView brow_souchangs;


    private @ViewInject(R.id.rlSearchFrameDelete)
    RelativeLayout rlSearchFrameDelete;

    private @ViewInject(R.id.ivDeleteText)
    ImageView ivDeleteText;
    /**
     * Icon and enter-key state. With 1, the next enter opens the text. With 0, the next enter
     * clears it. The text watcher also checks for 3 to show the refresh icon.
     */
    int types = 1;
    /**
     * A value of 2 (set when the search field is touched) makes a click on the delete icon clear
     * the text. Any other value makes it reload the page. onPageFinished resets it to 1.
     */
    int typesEditTextAll = 1;

    private @ViewInject(R.id.mylistview)
    PullToRefreshListView mylistview;

    AlertDialog adlr;

    /**
     * Set only by the search button. It makes the next onPageFinished that has a title write that
     * page into the JS_history preference, then it is cleared there.
     */
    boolean set_js_history = false;
    String get_Edit_text;
    CacheDao sqdao, sqdaoCollections;

    AllChanels allChanels;
    @ViewInject(R.id.libro_hot3_tv1)
    private TextView libro_hot3_tv1;
    @ViewInject(R.id.libro_hot3_tv1_1)
    private TextView libro_hot3_tv1_1;
    @ViewInject(R.id.libro_hot3_tv2)
    private TextView libro_hot3_tv2;
    @ViewInject(R.id.libro_hot3_tv2_2)
    private TextView libro_hot3_tv2_2;
    @ViewInject(R.id.libro_hot3_tv3)
    private TextView libro_hot3_tv3;
    @ViewInject(R.id.libro_hot3_tv3_3)
    private TextView libro_hot3_tv3_3;
    @ViewInject(R.id.libro_hot3_tv4)
    private TextView libro_hot3_tv4;
    @ViewInject(R.id.libro_hot3_tv4_4)
    private TextView libro_hot3_tv4_4;

    List<ChannelDatas> channelDatasList;
    ChannelItemsAdapter channelAdapters;

    HighjoinsUtils highjoinsUtils;
    List<HighjoinsDataUtils> highjoinsUtilsList;

    NewHighJoinsUtils newHighJoinsUtils;
    List<NewHighJoinsUtils> newHighJoinsUtilsList;
    View2KeyPanelres view2KeyPanelres;
    View2KeyPanelresItem view2KeyPanelresItem;
    List<View2KeyPanelresItem> xgpanelres;
    List<View> gridViewList;
    private List<View> viewPagerList;
    ViewPager viewPager;
    View view;

    /**
     * Computed in the entry reply handler as ceil(entries / mPageSize). Each page becomes one
     * GridView in the ViewPager.
     */
    private int totalPage; // 总的页数
    private int mPageSize = 10; // 每页显示的最大的数量


    /**
     * Created in InitCheckView1. Both adapters call display on it, so they need InitCheckView1 to
     * have run before they are shown.
     */
    KJBitmap kjBitmap;

    @Override
    public void onAttach(Activity mContext) {
        super.onAttach(mContext);
        // Kept before onCreate runs, because onCreate registers the broadcast receiver on this
        // context.
        this.mContext = mContext;
    }

    @Override
    protected void getServiceData() {

        Log.e("-------", "getServiceData");

    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The receiver registered here is unregistered in onDestroy, which keeps the registration
        // paired with this fragment's life.
        super.onCreate(savedInstanceState);

        clearBroadCast = new ClearBroadCast();
        IntentFilter intentFilter = new IntentFilter(Cache.clear_text);
        mContext.registerReceiver(clearBroadCast, intentFilter);

        currentText = "http://m.videoportal.example/v2/";
        // The second assignment overwrites the first, so the starting text is always
        // webUrlDefault.
        currentText = webUrlDefault;

        // The view mode is stored as a string that defaults to "2". Values of 0 or less, or 4 and
        // above, fall back to 2. If parsing fails, viewnums keeps its initial value of 1.
        String strViewnums = PreferencesUtils.getString(mContext,
                AppConstants.PREF_VIEW_MODE, "2");
        try {
            viewnums = Integer.parseInt(strViewnums);
            if (viewnums <= 0 || viewnums >= 4) {
                viewnums = 2;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }





    // 判断标题是否已在历史记录中
    public boolean check_js_history(String js_history, String history_title) {

        // An empty history string splits into one empty entry. That entry only matches an empty
        // title, and onPageFinished never passes an empty title.
        boolean result = false;
        String[] entries = js_history.split("\\n\\n");// 按空行分割
        for (int i = 0; i < entries.length; i++) {
            // 每条记录的第一行是标题
            String title = entries[i].split("\\n")[0];
            if (title.equals(history_title)) {
                result = true;
                break;
            }
        }
        return result;
    }

    // 记录最近浏览过的8条记录
    public String check_get_history(String js_history, String history_title,String url) {
        String result = "";
        String[] entries = js_history.split("\\n\\n");
        if (entries.length >= 8) {
            // Copies every entry except index 0, putting back the blank-line separator that split
            // removed. Only one entry is dropped per call, so a longer list shrinks by one and
            // does not go straight down to eight.
            for (int i = 0; i < entries.length - 1; i++) {
                result += entries[i + 1] + "\n\n";
            }
            // 最后添加当前的这一条记录
            result += history_title + "\n" + url + "\n\n";
        } else {
            result = js_history + history_title + "\n" + url
                    + "\n\n";
        }
        return result;
    }

    private ClearBroadCast clearBroadCast;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout id has to be set before the base class inflates the view in its onCreateView.
        setLayoutId(R.layout.fragment_open_network2);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Order matters here. initViews sets up the WebView, its client and the databases before
        // Edit_Onclick wires listeners that call openUrl and write to sqdaoCollections.
        // getView2Key then fills the hot-keyword slots on its own asynchronously.
        initViews();
        Edit_Onclick();
        getView2Key();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("-------", "onPause");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e("-------", "onStart");

    }

    @Override
    public void onDestroy() {
        mContext.unregisterReceiver(clearBroadCast);
        super.onDestroy();
    }


    @Override
    public void onDetach() {
        super.onDetach();
        Log.e("-------", "onDetach");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The local is not used further. What matters is the static isPlaying flag. When it is
        // set, the flag is cleared first so the movie URL opens only once, and then that URL is
        // loaded through openUrl.
        XGApplication application = (XGApplication) this.getActivity()
                .getApplication();
        if (XGApplication.isPlaying) {
            XGApplication.isPlaying = false;
            currentText = XGApplication.currentMovieUrl;
            openUrl();
        }
    }

    public void initViews() {

        // Called with 1, so the default page starts loading before the WebView settings and client
        // below are applied.
        Check_ShowView(1);
        ivDeleteText.setVisibility(View.GONE);
        // Each database is opened for writing once and closed before a CacheDao is made for the
        // same name. sqdao receives page history and sqdaoCollections receives favorites.
        DatabaseHelper helper = new DatabaseHelper(mContext,
                AppConstants.DB_HISTORY);
        helper.getWritableDatabase();
        helper.close();
        sqdao = new CacheDao(mContext, AppConstants.DB_HISTORY);
        helper = new DatabaseHelper(mContext,
                AppConstants.DB_COLLECTIONS);
        helper.getWritableDatabase();
        helper.close();
        sqdaoCollections = new CacheDao(mContext,
                AppConstants.DB_COLLECTIONS);

        // Pages loaded in mWebView can call the WebJsBridge methods through the JavaScript object
        // named AppInterface. This works only because JavaScript is enabled below.
        mWebView.addJavascriptInterface(new WebJsBridge(getActivity(), mWebView),
                "AppInterface");

        Log.e("-------", "initViews");

        mWebView.getSettings().setDomStorageEnabled(true);// 開啟DOM storage API 功能
        mWebView.getSettings().setDatabaseEnabled(true);// 開啟database storage API功能
        mWebView.getSettings().setJavaScriptEnabled(true);// 设置支持JS
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);// 支持通过js打开新的视窗

        /** 启用内置缩放控件 */
        mWebView.getSettings().setBuiltInZoomControls(true);


        mWebView.getSettings().setSupportZoom(true);// 缩放
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);// 支持插件
        mWebView.getSettings().setAllowFileAccess(true);// 允许访问文件
        mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");// 对中文进行UTF-8编码
        mWebView.getSettings().setLoadWithOverviewMode(true);// 缩放至屏幕大小
        mWebView.getSettings().setUseWideViewPort(true);// 适应控件宽度
        mWebView.getSettings().setAppCacheEnabled(true);// 开启H5(APPCache)缓存
        mWebView.getSettings().setDomStorageEnabled(true);

        // The cache-first mode applies until shouldOverrideUrlLoading switches it to LOAD_DEFAULT
        // on the next link. back_Click switches it back before going back, so history pages come
        // from the cache when possible.
        mWebView.getSettings().setCacheMode(
                WebSettings.LOAD_CACHE_ELSE_NETWORK);// 優先使用離線緩沖

        mWebView.getSettings().setJavaScriptEnabled(true);// 设置支持JS
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);// 支持通过js打开新的视窗

        mWebView.setWebViewClient(new webViewClient());
        // 捕捉回退事件
        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // A back key press steps back in the page history while there is one. Otherwise
                // false is returned so the back key reaches the activity.
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && (keyCode == KeyEvent.KEYCODE_BACK)
                        && mWebView.canGoBack()) {
                    mWebView.goBack();// 返回上一页面
                    return true;
                }
                return false;
            }
        });

        // In mode 3 the page opens at once with the current text, which is still webUrlDefault
        // unless something changed it earlier.
        if (viewnums == 3) {
            openUrl();
        }

        // From this point both fields refer to the same ProgressWebView, so later Check_ShowView
        // calls act on mWebView through mylistview_webview.
        this.mylistview_webview = mWebView;
        }

    /**
     * Hides the search, channel and list views and shows the web container and top bar. Only an
     * argument of 1 also loads the default page, so callers pass 10 to switch views without
     * reloading.
     */
    public void Check_ShowView(int isShows) {

        fragment2_search2.setVisibility(View.GONE);
        main_channles.setVisibility(View.GONE);
        mylistview_webview.setVisibility(View.GONE);
        if (isShows == 1) {
            mWebView.loadUrl(webUrlDefault);
        }
        mylistview.setVisibility(View.GONE);
        webview_mains.setVisibility(View.VISIBLE);
        fragment1_topsearch1.setVisibility(View.VISIBLE);
    }

    /**
     * Each call builds and shows a new dialog. adlr keeps only the latest one, and that is the one
     * Close_Dialog dismisses.
     */
    public void Open_Dialog() {
        View v = LayoutInflater.from(mContext).inflate(
                R.layout.loading_dialog2, null);
        adlr = new AlertDialog.Builder(fragment_mains.getContext())
                .setView(v).show();

    }

    public void Close_Dialog() {
        if (adlr != null && adlr.isShowing()) {
            adlr.dismiss();

        }
    }

    /**
     * Sets up the home list. It creates the image loader the adapters need, adds a header holding
     * the ViewPager, and starts the channel and entry requests. check_highjons is reset so the
     * entry grid may be fetched again.
     */
    public void InitCheckView1() {
        kjBitmap = new KJBitmap();
        check_highjons = false;
        view = LayoutInflater.from(mContext).inflate(R.layout.a_head_home, null);
        viewPager = (ViewPager) view.findViewById(R.id.viewpagerLayout);
        mylistview.getRefreshableView().addHeaderView(view);
        initFooter();
        gridViewList = new ArrayList<>();
        mylistview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mylistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                initFooter();
                AddYOuMengs(AppConstants.EVENT_PULL_REFRESH);
                Open_Dialog();
                // getpaeges is set to 0 and payst increments it before sending, so a pull-down
                // always asks for page 1.
                getpaeges = 0;
                payst(getUrl, Channle_datas);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // While getpaeges is below 20, it is set to 1 and payst raises it to 2, so this
                // request asks for page 2. At 20 or more it only ends the refresh gesture, posted
                // to the handler so it runs after this callback returns.
                if (20 > getpaeges) {
                    getpaeges = 1;
                    Open_Dialog();
                    payst(getUrl, Channle_datas);
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mylistview.onRefreshComplete();
                        }
                    });
                }
            }
        });
        // Both requests go out together. Each payst call bumps getpaeges, so the channel request
        // carries page 1 and the counter ends at 2 after the entry request.
        Open_Dialog();
        payst(getUrl, Channle_datas);
        payst(getHighJoins, HighJoins_datas);
    }

    public void Edit_Onclick() {

        search_Bus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                AddYOuMengs(AppConstants.EVENT_SEARCH);
                // Asks the next finished page with a title to be written into the JS_history
                // preference.
                set_js_history = true;

                get_Edit_text = etSearch.getText().toString().trim();
                currentText = get_Edit_text;
                openUrl();
            }
        });


        etSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the field puts the enter key back into "open" mode (types 1) and the
                // delete icon into "clear text" mode (typesEditTextAll 2), then selects all the
                // text so typing replaces it. Returning false lets the EditText handle the touch
                // as usual.
                types = 1;
                typesEditTextAll = 2;
                etSearch.setSelectAllOnFocus(true);
                etSearch.selectAll();
                ivDeleteText.setImageDrawable(getResources().getDrawable(
                        R.mipmap.tingzhishuaxin));
                return false;
            }
        });

        // 添加监听文本变化事件
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text hides the icon. Otherwise types 3 shows the refresh icon and types 1
                // shows the stop icon. Any other value, such as 0 after an enter press, leaves the
                // icon as it is.
                if (s.length() == 0) {
                    ivDeleteText.setVisibility(View.GONE);
                } else {
                    if (types == 3) {
                        types = 1;
                        ivDeleteText.setImageDrawable(getResources().getDrawable(
                                R.mipmap.shuaxin3));
                        ivDeleteText.setVisibility(View.VISIBLE);
                    } else if (types == 1) {
                        types = 1;
                        ivDeleteText.setImageDrawable(getResources().getDrawable(
                                R.mipmap.tingzhishuaxin));
                        ivDeleteText.setVisibility(View.VISIBLE);
                    }

                }
            }
        });

        /**
         * 监听手机键盘上的按键事件
         */
        etSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // 事件本身为返回键时，返回false
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    return false;
                }
                // 当keyCode为返回键或事件为回车键时
                if ((keyCode == KeyEvent.KEYCODE_BACK)
                        || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    // The key-up half of enter is consumed without action, so one press runs the
                    // code below only once.
                    if (event.getAction() != KeyEvent.ACTION_DOWN) {
                        return true;
                    }
                    get_Edit_text = etSearch.getText().toString().trim();
                    // Enter alternates through types. With 1 it opens the text and sets 0. With 0
                    // the next enter hides the icon, clears the text and sets 1. For example:
                    // enter opens a page, a second enter empties the field, and a third enter
                    // (with the text empty) opens nothing.
                    if (types == 1) {
                        ivDeleteText.setImageDrawable(getResources().getDrawable(
                                R.mipmap.tingzhishuaxin));
                        AddYOuMengs(AppConstants.EVENT_SEARCH);
                        types = 0;
                        currentText = get_Edit_text;
                        openUrl();
                    } else {
                        ivDeleteText.setVisibility(View.GONE);
                        ivDeleteText.setImageDrawable(getResources().getDrawable(
                                R.mipmap.shuaxin3));
                        types = 1;
                        etSearch.setText("");
                    }

                    // 隐藏软键盘
                    View view = getActivity().getWindow().peekDecorView();
                    if (view != null) {
                        InputMethodManager inputmanger = (InputMethodManager) getActivity()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputmanger.hideSoftInputFromWindow(
                                view.getWindowToken(), 0);
                    }
                    return true;
                }
                return false;
            }
        });

        // 收藏当前网页
        brow_souchangs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // The field text becomes the favorite's title. After a page loads, onPageFinished
                // has replaced that text with the page title. The URL saved is getViewUrl, the
                // last started or finished page, together with the time in whole seconds since the
                // epoch.
                String get_title = etSearch.getText().toString().trim();
                if (!get_title.isEmpty() && !get_title.equals("")) {
                    ToastUtils.show(getActivity(), "收藏成功");
                    Log.e("收藏的网页是: ", "--" + etSearch.getText());
                    // 收藏
                    int timestamp = (int) (System.currentTimeMillis() / 1000);
                    sqdaoCollections.insert(get_title, "" + timestamp,
                            getViewUrl, Utils.getDatas());
                } else {
                    ToastUtils.show(getActivity(), "收藏为空!");
                }
            }
        });


    }

    @OnClick(R.id.CollectionBt)
    private void CollectionClick(View v) {
        AddYOuMengs(AppConstants.EVENT_COLLECTIONS);
        // The favorites screen opens only while the web container is visible. Otherwise a short
        // toast is shown.
        if (webview_mains.getVisibility() == View.VISIBLE) {

            ActivityLauncher.launch(mContext, UrlCollectionsActivity.class,
                    null);
        } else {
            Toast toast = Toast.makeText(mContext, "\u5f53\u524d\u72b6\u6001\u4e0d\u53ef\u7528",
                    Toast.LENGTH_SHORT);
            toast.show();
        }

    }

    @OnClick(R.id.LisiBt)
    private void LisiClick(View v) {
        AddYOuMengs(AppConstants.EVENT_HISTORY);
        ActivityLauncher.launch(mContext, UrlHistoryActivity.class, null);
    }

    @OnClick(R.id.ForwordBt)
    private void ForwordClick(View v) {
        AddYOuMengs(AppConstants.EVENT_FORWARD);
        // Moving forward goes one step in the page history, then restores the browser layout
        // without loading the default page.
        if (webview_mains.getVisibility() == View.VISIBLE) {
            if (mWebView.canGoForward()) {
                mWebView.goForward();// 前进网页
                Check_ShowView(10);
            } else {
                Toast toast = Toast.makeText(mContext, "已经是最后一页了,不能再前进了!",
                        Toast.LENGTH_SHORT);
                toast.show();
            }
        } else {
            Toast toast = Toast.makeText(mContext, "\u5f53\u524d\u72b6\u6001\u4e0d\u53ef\u7528",
                    Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    @OnClick(R.id.back_Bt)
    private void back_Click(View v) {
        AddYOuMengs(AppConstants.EVENT_BACK);
        if (webview_mains.getVisibility() == View.VISIBLE) {
            // When there is no page to go back to, the view is reset and the default page is
            // loaded, so back never leaves this screen.
            if (mWebView.canGoBack()) {
                mWebView.getSettings().setCacheMode(
                        WebSettings.LOAD_CACHE_ELSE_NETWORK);// 優先使用離線緩沖

                mWebView.goBack();
            } else {
                Check_ShowView(1);
            }
        } else {
            Toast toast = Toast.makeText(mContext, "\u5f53\u524d\u72b6\u6001\u4e0d\u53ef\u7528",
                    Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    @OnClick(R.id.RefreshBt)
    private void RefreshClick(View v) {
        // Reloads the current page and keeps the browser layout without loading the default page.
        mWebView.reload();
        Check_ShowView(10);
    }

    @OnClick(R.id.ExitBt)
    private void ExitClick(View v) {
        // Returns to the default page by resetting the layout with argument 1.
        Check_ShowView(1);
    }

    private class ClearBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    @OnClick(R.id.lightbrowserBu)
    private void lightbrowserBu(View v) {
        // Opens the text from the other search box. Empty or blank input only shows a hint toast.
        String get_browser_search = browser_search.getText().toString().trim();
        if (!StringUtils.isEmpty(get_browser_search)) {
            currentText = get_browser_search;
            openUrl();
        } else {
            Toast.makeText(mContext, "请输入搜索...", Toast.LENGTH_SHORT).show();
        }

    }

    @OnClick(R.id.libro_hot3_tv1)
    private void libro_hot3_tv1(View v) {
        // Each hot slot opens the keyword held in its paired hidden text view, not the label
        // shown. getView2Key fills both views for each slot.
        currentText = libro_hot3_tv1_1.getText().toString();
        Toast.makeText(mContext, "当前 " + currentText, Toast.LENGTH_SHORT).show();
        openUrl();
    }

    @OnClick(R.id.libro_hot3_tv2)
    private void libro_hot3_tv2(View v) {
        currentText = libro_hot3_tv2_2.getText().toString();
        openUrl();
    }

    @OnClick(R.id.libro_hot3_tv3)
    private void libro_hot3_tv3(View v) {
        currentText = libro_hot3_tv3_3.getText().toString();
        openUrl();
    }

    @OnClick(R.id.libro_hot3_tv4)
    private void libro_hot3_tv4(View v) {
        currentText = libro_hot3_tv4_4.getText().toString();
        openUrl();
    }

    /**
     * Sets the pull, refreshing and release labels on the loading layout returned for the
     * arguments false and true.
     */
    private void initFooter() {
        ILoadingLayout proxy = mylistview.getLoadingLayoutProxy(false, true);
        proxy.setPullLabel(getResources().getString(R.string.pull_load_more));
        proxy.setRefreshingLabel(getResources().getString(R.string.loading));
        proxy.setReleaseLabel(getResources().getString(R.string.release_loading));
    }

    /**
     * Sends one POST to API_BASE_URL plus url. datas picks both the form fields and how the reply
     * is parsed. getpaeges is incremented on every call, including entry requests, so the channel
     * page number depends on what was sent before.
     */
    private void payst(String url, String datas) {

        getpaeges++;

        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        // Only channel requests carry the fields page and pt=2. Entry requests post an empty list.
        if (datas.equals(Channle_datas)) {
            BasicNameValuePair pair = new BasicNameValuePair("pt", "2");
            pairs.add(new BasicNameValuePair("page", getpaeges + ""));
            pairs.add(pair);
        }

        new PostDataTask(AppConstants.API_BASE_URL + url,
                new PostDataTask.PostDataCallback() {
                    @Override
                    public void onPreExecute(int code) {

                        // Ends the pull-to-refresh gesture 1.2 s after the request starts,
                        // whatever the reply is or however long it takes.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mylistview.onRefreshComplete();
                            }
                        }, 1200);
                    }

                    @Override
                    public void dataCallback(String json) {
                        if (json != null) {
                            final String dataType = datas;

                            String getstatus = json.substring(json.lastIndexOf(",") + 1);
                            if (dataType.equals(Channle_datas)) {
                                // The first channel reply also fetches the entry grid while
                                // check_highjons is false. Once the grid is built, later channel
                                // replies do not request it again.
                                if (!check_highjons) {
                                    payst(getHighJoins, HighJoins_datas);
                                }
                                try {
                                    // 频道
                                    allChanels = JSON.parseObject(
                                            json, AllChanels.class);

                                    // The channel list is replaced only when the reply parses, has
                                    // status 1 and has data. A parse failure is printed and the
                                    // old list stays.
                                    if (allChanels != null
                                            && allChanels.status == 1
                                            && allChanels.data != null) {
                                        channelDatasList = allChanels.data;
                                        channelAdapters = new ChannelItemsAdapter(mContext, channelDatasList);
                                        mylistview.setAdapter(channelAdapters);

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                            if (dataType.equals(HighJoins_datas)) {
                                try {
                                    highjoinsUtils = JSON.parseObject(
                                            json, HighjoinsUtils.class);

                                    if (highjoinsUtils != null
                                            && highjoinsUtils.status == 1
                                            && highjoinsUtils.data != null) {

                                        highjoinsUtilsList = highjoinsUtils.data;
                                        int highjoinsCount = highjoinsUtilsList.size();

                                        // Set before the grid is built, so a later channel reply
                                        // does not ask for the entries again even if building the
                                        // pages throws.
                                        check_highjons = true;
                                        newHighJoinsUtilsList = new ArrayList<NewHighJoinsUtils>();
                                        // Copies name, icon and display_name in order. Index i in
                                        // this list and in highjoinsUtilsList refers to the same
                                        // entry, which ChannleUrlsAdapter2 relies on for its
                                        // clicks.
                                        for (int i = 0; i < highjoinsCount; i++) {
                                            newHighJoinsUtils = new NewHighJoinsUtils();
                                            newHighJoinsUtils.name = highjoinsUtilsList.get(i).name;//名称
                                            newHighJoinsUtils.icon = highjoinsUtilsList.get(i).icon;//图标
                                            newHighJoinsUtils.display_name = highjoinsUtilsList.get(i).display_name;
                                            newHighJoinsUtilsList.add(newHighJoinsUtils);
                                        }

                                        viewPagerList = new ArrayList<>();//GridView数据源
                                        // Page count is rounded up. For example, 23 entries with
                                        // 10 per page gives ceil(2.3) = 3 pages, the last holding
                                        // 3 entries. No entries gives 0 pages and an empty pager.
                                        totalPage = (int) Math.ceil(newHighJoinsUtilsList.size() * 1.0 / mPageSize);
                                        //循环创建GridView
                                        for (int i = 0; i < totalPage; i++) {
                                            //每个页面都是inflate出一个新实例
                                            GridView gridView = (GridView) View.inflate(mContext, R.layout.item_gridview, null);
                                            gridView.setAdapter(new ChannleUrlsAdapter2(mContext, newHighJoinsUtilsList, i, mPageSize));
                                            viewPagerList.add(gridView);
                                        }
                                        viewPager.setAdapter(new MyViewLSPagerAdapter(viewPagerList));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                        // The loading dialog is closed after every reply, including a null one.
                        Close_Dialog();
                    }

                    @Override
                    public void progressUpdate(int code) {
                    }

                    @Override
                    public void onPostExecute(String code) {

                    }

                }, pairs, mContext, false, 0).execute();

    }

    int getpaeges = 0;
    String getUrl = "api/getChannel";
    String getHighJoins = "/api/getEntry";

    /**
     * Jumps straight to the first entry in the page history. The step count is 0 minus the current
     * index. With current index 3, steps is -3 and goBackOrForward moves back three pages.
     */
    private void goBack() {
        Integer firstIndex = 0;
        // firstIndex is a boxed 0 and never null, so this assertion always passes.
        Assert.assertNotNull(firstIndex);
        WebBackForwardList mWebBackForwardList = mWebView
                .copyBackForwardList();
        int steps = firstIndex - mWebBackForwardList.getCurrentIndex();
        Log.e("web", "going-----:" + String.valueOf(steps));
        mWebView.goBackOrForward(steps);
    }

    /**
     * URL of the page last started or finished, saved with favorites.
     */
    public String getViewUrl;

    /**
     * Keeps the address bar, the delete icon and the history stores in step with page loads.
     * onPageStarted shows the URL and turns the icon into a stop button, and onPageFinished shows
     * the title and turns it into a refresh or clear button.
     */
    class webViewClient extends WebViewClient {

        @Override
        @TargetApi(Build.VERSION_CODES.KITKAT)
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            String title = mWebView.getTitle();
            // Pages with no title or a blank title are not recorded, and they leave the address
            // bar showing the URL set in onPageStarted.
            if (null != title && title.trim().length() != 0) {

                String js_history = PreferencesUtils.getString(
                        getActivity(), "JS_history");
                getViewUrl = url;
                String history_title = title.trim();
                // 需要时把标题和url写入历史记录
                if (set_js_history) {
                    // When the stored value comes back null, the history starts with this single
                    // entry. Otherwise it is added only if no stored entry has the same title,
                    // dropping the oldest entry once there are eight.
                    if (null == js_history) {
                        js_history = history_title
                                + "\n" + url + "\n\n";
                        PreferencesUtils.putString(mContext, "JS_history",
                                js_history);
                    } else {
                        // 判斷有无加進去过历史记录
                        if (!check_js_history(js_history, history_title)) {
                            js_history = check_get_history(
                                    js_history, history_title, url);
                            PreferencesUtils.putString(mContext,
                                    "JS_history", js_history);
                        }
                    }
                    set_js_history = false;
                }
                // Returns the delete icon to reload mode. Setting the text below triggers the text
                // watcher, which sets the icon according to the current types value before the
                // refresh icon is set here.
                typesEditTextAll = 1;
                etSearch.setText(history_title);


                ivDeleteText.setImageDrawable(getResources().getDrawable(
                        R.mipmap.shuaxin3));

                // 记录浏览历史
                int timestamp = (int) (System.currentTimeMillis() / 1000);
                // Every titled page goes into the history database, whatever set_js_history says.
                // The timestamp is the time in whole seconds since the epoch, stored as text.
                sqdao.insert(history_title, "" + timestamp, url, Utils.getDatas());
            }

            // Replaces the stop listener set in onPageStarted. Once the page has finished, the
            // icon clears the field if it was touched (typesEditTextAll 2) and reloads otherwise,
            // and then always resets the browser layout without loading the default page.
            ivDeleteText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (typesEditTextAll == 2) {
                        etSearch.setText("");
                        typesEditTextAll = 1;
                    } else {
                        mWebView.reload();
                    }

                    Check_ShowView(10);
                }
            });
        }


        // 执行此回调，告诉宿主程序，页面开始加载
        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        public void onPageStarted(WebView view, final String url, Bitmap favicon) {

            super.onPageStarted(view, url, favicon);
            // Shows the loading URL in the field and makes the icon a stop button until
            // onPageFinished replaces the listener.
            etSearch.setText(url);
            getViewUrl = url;

            ivDeleteText.setImageDrawable(getResources().getDrawable(
                    R.mipmap.tingzhishuaxin));
            ivDeleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWebView.stopLoading();// 取消加载当前网页

                }
            });

        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // On a load error the page body is emptied through a javascript: URL, so the WebView's
            // own error page is not left on screen.
            view.loadUrl("javascript:document.body.innerHTML=\"\"");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            KJLoger.debug("url = " + url);
            Log.e("-------", "shouldOverrideUrlLoading");
            // Leaves the cache-first mode set in initViews, so pages opened from links load
            // normally.
            view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            WebView.HitTestResult hitTestResult = view.getHitTestResult();

            if (url.startsWith("intent://") && url.contains("#Intent")) {
                url = "xg:" + url.substring(url.indexOf("//"), url.indexOf("#Intent"));
            }


            // Player links are handed to XGUtil.playXG and not loaded. count alternates 1, 0, 1, 0
            // across calls here: it is raised to 1 and passed as is, and on the next call it
            // reaches 2 and is reset to 0 before the call.
            if (url.startsWith("xg://") || url.startsWith("ftp://") || url.startsWith("xgplay://")) {
                count++;
                Log.e("-------count2", "count:" + count);
                if (count <= 1) {
                    XGUtil.playXG(url, mContext, count);
                } else {
                    count = 0;
                    XGUtil.playXG(url, mContext, count);
                    Log.e("-------countElse", "count:" + count);
                }
                return true;
            } else {
                currentUrlString = url;

                // A non-empty URL is loaded into the same view and recorded as the last page only
                // when getHitTestResult returned null. Otherwise the decision falls back to the
                // base WebViewClient.
                if (!TextUtils.isEmpty(url)
                        && hitTestResult == null) {
                    view.loadUrl(url);
                    XGApplication.setLastPageUrl(url);
                    return true;
                }
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

    }

    boolean check_highjons = false;

    // 换url地址
    public void openUrl() {
        // The layout is reset without loading the default page before the length check, so even
        // empty text switches the screen to the browser view.
        Check_ShowView(10);
        if (currentText.length() <= 0)
            return;
        //判断是否有协议调用
        if (currentText.indexOf("xg://") == 0 || currentText.indexOf("ftp://") == 0) {
            count++;
            XGUtil.playXG(currentText, mContext, count);
        } else {
            if (currentText.indexOf("://") > 0 && currentText.indexOf("://") < 8) {
                mWebView.loadUrl(currentText);
                currentUrlString = currentText;
            } else if ((currentText.indexOf(".") > 0)
                    && (currentText.indexOf(" ") < 0)
                    && ((currentText.indexOf(".com") > 0)
                    || (currentText.indexOf(".net") > 0)
                    || (currentText.indexOf(".cn") > 0) || (currentText
                    .indexOf(".info") > 0) || (currentText.indexOf(".cc") > 0))
                    && currentText.indexOf("://") < 0) {
                mWebView.loadUrl("http://" + currentText);
                XGApplication.setLastPageUrl("http://" + currentText);
                currentUrlString = "http://" + currentText;
            } else {
                // Text that checkUrl rejects becomes a search, encoded as GBK and appended to
                // SEARCH_URL_PREFIX. If GBK is not supported, the exception is printed and nothing
                // loads.
                if (!RegexValidateUtils.checkUrl(currentText)) {
                    try {
                        mWebView.loadUrl(AppConstants.SEARCH_URL_PREFIX
                                + URLEncoder.encode(currentText, "GBK"));
                        XGApplication
                                .setLastPageUrl(AppConstants.SEARCH_URL_PREFIX
                                        + URLEncoder.encode(currentText, "GBK"));
                        currentUrlString = AppConstants.SEARCH_URL_PREFIX
                                + URLEncoder.encode(currentText, "GBK");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    KJLoger.debug("网址多少" + currentText);
                    if (!currentText.startsWith("http://")
                            && !currentText.startsWith("https://")) {
                        currentText = "http://" + currentText;
                    }
                    mWebView.loadUrl(currentText);
                    XGApplication.setLastPageUrl(currentText);
                    currentUrlString = currentText;
                }
            }

        }
    }

    /**
     * Builds a search URL for the given display name, GBK-encoded, and opens it through openUrl.
     * The branch openUrl takes then depends on the form of SEARCH_URL_PREFIX.
     */
    public void PlayUrls(String displayname) {
        try {
            currentText = AppConstants.SEARCH_URL_PREFIX + URLEncoder.encode(displayname, "GBK");
            openUrl();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void getView2Key() {

        // The list starts empty, so the hot slots keep their layout text until a reply arrives.
        xgpanelres = new ArrayList<View2KeyPanelresItem>();

        List<NameValuePair> pairs = new ArrayList<NameValuePair>();

        // The endpoint comes from a string resource and nothing is posted. Unlike payst, no dialog
        // is opened or closed for this request.
        new PostDataTask(getString(R.string.TJ_View2_Key),
                new PostDataTask.PostDataCallback() {
                    @Override
                    public void onPreExecute(int code) {

                    }

                    @Override
                    public void dataCallback(String json) {
                        if (json != null) {
                            try {
                                view2KeyPanelres = JSON.parseObject(
                                        json, View2KeyPanelres.class);
                                if (view2KeyPanelres != null && view2KeyPanelres.xgpanelres != null) {
                                    xgpanelres = view2KeyPanelres.xgpanelres;
                                    view2KeyPanelresItem = new View2KeyPanelresItem();
                                    // Only the first four items are used. Item i sets the visible
                                    // label of slot i+1 to its name and the hidden paired view to
                                    // its keyword, which the slot's click handler opens. With
                                    // fewer items, the remaining slots keep their earlier text.
                                    for (int i = 0; i < xgpanelres.size(); i++) {
                                        if (i == 0) {
                                            String getname1 = xgpanelres.get(0).name;
                                            String getkeyword1 = xgpanelres.get(0).keyword;
                                            libro_hot3_tv1.setText(getname1);
                                            libro_hot3_tv1_1.setText(getkeyword1);
                                        }
                                        if (i == 1) {
                                            String getname2 = xgpanelres.get(1).name;
                                            String getkeyword2 = xgpanelres.get(1).keyword;
                                            libro_hot3_tv2.setText(getname2);
                                            libro_hot3_tv2_2.setText(getkeyword2);
                                        }
                                        if (i == 2) {
                                            String getname3 = xgpanelres.get(2).name;
                                            String getkeyword3 = xgpanelres.get(2).keyword;
                                            libro_hot3_tv3.setText(getname3);
                                            libro_hot3_tv3_3.setText(getkeyword3);
                                        }
                                        if (i == 3) {
                                            String getname4 = xgpanelres.get(3).name;
                                            String getkeyword4 = xgpanelres.get(3).keyword;
                                            libro_hot3_tv4.setText(getname4);
                                            libro_hot3_tv4_4.setText(getkeyword4);
                                        }
                                    }

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }

                    @Override
                    public void progressUpdate(int code) {

                    }

                    @Override
                    public void onPostExecute(String code) {

                    }


                }, pairs, mContext, false, 0).execute();
    }

    /**
     * One list row per channel, each with a title and three cells. Cells open a search for their
     * entry's display name through PlayUrls. Images go through kjBitmap, so InitCheckView1 must
     * have created it first.
     */
    public class ChannelItemsAdapter extends BaseAdapter {
        public Context context;
        private LayoutInflater mInflater;
        /**
         * Reassigned on every getView call, taken from a new or recycled row, so it is valid only
         * for the row currently being bound.
         */
        private ViewHolder holder;
        private List<ChannelDatas> channelLists;
        private int expandPosition = -1;

        public ChannelItemsAdapter(Context context,
                                   List<ChannelDatas> channelLists) {

            this.channelLists = channelLists;
            this.context = context;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the adapter can be set before data arrives.
            return channelLists == null ? 0 : channelLists.size();
        }

        @Override
        public Object getItem(int position) {
            return channelLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled. A new row finds its views once and keeps them in the tag, while a
            // reused row takes them back from the tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.channel_list_items, null);
                holder = new ViewHolder();
                holder.channel_maintv = (TextView) convertView.findViewById(R.id.channel_maintv);
                holder.channel_mains1 = (LinearLayout) convertView.findViewById(R.id.channel_mains1);
                holder.channel_img1 = (ImageView) convertView.findViewById(R.id.channel_img1);
                holder.channel_tv1 = (TextView) convertView.findViewById(R.id.channel_tv1);

                holder.channel_mains2 = (LinearLayout) convertView.findViewById(R.id.channel_mains2);
                holder.channel_img2 = (ImageView) convertView.findViewById(R.id.channel_img2);
                holder.channel_tv2 = (TextView) convertView.findViewById(R.id.channel_tv2);

                holder.channel_mains3 = (LinearLayout) convertView.findViewById(R.id.channel_mains3);
                holder.channel_img3 = (ImageView) convertView.findViewById(R.id.channel_img3);
                holder.channel_tv3 = (TextView) convertView.findViewById(R.id.channel_tv3);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final ChannelDatas datas = channelLists.get(position);
            final ChannelUtils channel = channelLists.get(position).channel;
            final List<Channel_contentUtils> channelContents = channelLists.get(position).channel_content;


            holder.channel_maintv.setText("" + channel.name.toString());
            // The three cells show only when the channel has exactly three entries. Otherwise they
            // are set to INVISIBLE, which keeps their space in the row.
            int cells = channelContents.size() == 3 ? View.VISIBLE : View.INVISIBLE;
            holder.channel_mains1.setVisibility(cells);
            holder.channel_mains2.setVisibility(cells);
            holder.channel_mains3.setVisibility(cells);


           // Cell images, text and click targets are bound only for three-entry channels. A
           // recycled row that is not rebound keeps its earlier content behind the invisible
           // cells.
           if(channelContents.size()==3) {

               kjBitmap.display(holder.channel_img1, AppConstants.IMAGE_BASE_URL + channelContents.get(0).pic1);
               holder.channel_tv1.setText("" + channelContents.get(0).name);

               kjBitmap.display(holder.channel_img2, AppConstants.IMAGE_BASE_URL + channelContents.get(1).pic1);
               holder.channel_tv2.setText("" + channelContents.get(1).name);

               kjBitmap.display(holder.channel_img3, AppConstants.IMAGE_BASE_URL + channelContents.get(2).pic1);
               holder.channel_tv3.setText("" + channelContents.get(2).name);


               if (datas != null) {
                   holder.channel_mains1.setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View arg0) {
                           PlayUrls(channelContents.get(0).display_name);
                       }
                   });


                   holder.channel_mains2.setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View arg0) {
                           PlayUrls(channelContents.get(1).display_name);
                       }
                   });


                   holder.channel_mains3.setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View arg0) {
                           PlayUrls(channelContents.get(2).display_name);
                       }
                   });
               }
           }
            return convertView;
        }

        class ViewHolder {
            TextView channel_maintv;

            LinearLayout channel_mains1;
            ImageView channel_img1;
            TextView channel_tv1;

            LinearLayout channel_mains2;
            ImageView channel_img2;
            TextView channel_tv2;

            LinearLayout channel_mains3;
            ImageView channel_img3;
            TextView channel_tv3;

        }

    }


    public void AddYOuMengs(String eventName) {



    }

    /**
     * Adapter for one page of the entry grid. It shows the slice of lsget that starts at mIndex
     * times mPargerSize and holds at most mPargerSize items.
     */
    public class ChannleUrlsAdapter2 extends BaseAdapter {

        Context context;
        List<NewHighJoinsUtils> lsget;
        LayoutInflater inflater;
        private int mPargerSize;
        private int mIndex;

        public ChannleUrlsAdapter2(Context context, List<NewHighJoinsUtils> lsget, int index, int pageSize) {
            inflater = LayoutInflater.from(context);
            this.context = context;
            this.lsget = lsget;
            this.mPargerSize = pageSize;
            this.mIndex = index;
        }

        @Override
        public int getCount() {
            // A page is full unless it is the last one, in which case it holds what is left. With
            // 23 entries and 10 per page: page 0 gives 10, page 1 gives 10 (23 > 20), and page 2
            // gives 23 - 20 = 3. With exactly 20 entries, page 1 gives 20 - 10 = 10.
            return lsget.size() > ((mIndex + 1) * mPargerSize) ? mPargerSize : (lsget.size() - (mIndex * mPargerSize));
        }

        @Override
        public Object getItem(int position) {
            // Positions are page-relative, so the page offset is added to reach the entry in the
            // full list. For example, position 2 on page 1 with 10 per page is entry 12.
            return lsget.get(position + mIndex * mPargerSize);
        }

        @Override
        public long getItemId(int position) {
            return position + mIndex * mPargerSize;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // 当前页中的位置换算成整个列表中的位置
            final int index = position + mIndex * mPargerSize;
            // A new row is inflated on every call and convertView is never reused, so the holder
            // set as tag is not read back.
            ViewHolder holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.channleurl_items, parent, false);
            holder.channel_itemsimg = (ImageView) convertView.findViewById(R.id.channel_itemsimg);
            holder.channel_itemstv = (TextView) convertView.findViewById(R.id.channel_itemstv);
            holder.channel_mains = (LinearLayout) convertView.findViewById(R.id.channel_mains);
            convertView.setTag(holder);

            kjBitmap.display(holder.channel_itemsimg, AppConstants.IMAGE_BASE_URL + lsget.get(index).icon);
            holder.channel_itemstv.setText(lsget.get(index).name);

            holder.channel_mains.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same index is used in highjoinsUtilsList, which lines up with lsget
                    // because the reply handler built that list one to one and in the same order.
                    PlayUrls(highjoinsUtilsList.get(index).display_name);
                }
            });




            return convertView;
        }

        public class ViewHolder {
            public ImageView channel_itemsimg;
            public TextView channel_itemstv;
            public LinearLayout channel_mains;
        }

    }



}
