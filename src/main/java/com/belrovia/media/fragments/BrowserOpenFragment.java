/*
 * Hosts an in-app browser with two faces: a home panel (channel list, paged shortcut grids and
 * hot-word tiles, filled from JSON fetched by PostDataTask) and a ProgressWebView page area. Every
 * way of navigating (tile taps, the search box, the toolbar, resume after playback) first writes
 * the shared currentText field and then calls openUrl. openUrl decides whether that text is a
 * player link, a URL, a bare domain or a search term. Check_ShowView then switches which panels
 * are visible, according to the layout mode read from preferences in onCreate. Page titles and
 * URLs reported by the WebViewClient are written to a history table, a capped preference string
 * and the search box. The search box's trailing icon is rebound to stop, refresh or clear as
 * loading state changes.
 */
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
import com.umeng.analytics.MobclickAgent;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.utils.KJLoger;

import tv.danmaku.ijk.media.demo.R;

/**
 * 带WebView 的 Fragment
 */
@SuppressLint("NewApi")
public class BrowserOpenFragment extends BaseFragment {
    private static final String TAG = "BrowserFragment";
    public static final String ARGUMENT = "argument";

    @ViewInject(R.id.net2_ie_webview)
    public ProgressWebView mWebView;

    @ViewInject(R.id.search_Bus)
    private ImageView search_Bus;

    @ViewInject(R.id.etSearch)
    private EditText etSearch;

    @ViewInject(R.id.ivDeleteText)
    private ImageView ivDeleteText;

    @ViewInject(R.id.new_webview)
    public ProgressWebView new_webview;

    @ViewInject(R.id.webview_mains)
    public FrameLayout webview_mains;

    @ViewInject(R.id.main_channles)
    public LinearLayout main_channles;

    @ViewInject(R.id.brow_souchangs)
    private ImageView brow_souchangs;

    @ViewInject(R.id.rlSearchFrameDelete)
    private RelativeLayout rlSearchFrameDelete;

    @ViewInject(R.id.mylistview)
    private PullToRefreshListView mylistview;

    @ViewInject(R.id.net2workLL23)
    private LinearLayout net2workLL23;

    @ViewInject(R.id.libro_hot3_tv1)
    private TextView libro_hot3_tv1;
    @ViewInject(R.id.libro_hot3_tv2)
    private TextView libro_hot3_tv2;
    @ViewInject(R.id.libro_hot3_tv3)
    private TextView libro_hot3_tv3;
    @ViewInject(R.id.libro_hot3_tv4)
    private TextView libro_hot3_tv4;
    @ViewInject(R.id.libro_hot3_tv1_1)
    private TextView libro_hot3_tv1_1;
    @ViewInject(R.id.libro_hot3_tv2_2)
    private TextView libro_hot3_tv2_2;
    @ViewInject(R.id.libro_hot3_tv3_3)
    private TextView libro_hot3_tv3_3;
    @ViewInject(R.id.libro_hot3_tv4_4)
    private TextView libro_hot3_tv4_4;
    @ViewInject(R.id.browser_search)
    private EditText browser_search;

    @ViewInject(R.id.fragment2_search2)
    public LinearLayout fragment2_search2;
    @ViewInject(R.id.fragment_mains)
    public LinearLayout fragment_mains;
    @ViewInject(R.id.fragment1_topsearch1)
    public LinearLayout fragment1_topsearch1;


    /**
     * Created when the fragment is constructed; used to post or delay onRefreshComplete calls on
     * the pull-to-refresh list.
     */
    private Handler mHandler = new Handler();
    private String mArgument;
    private Activity mContext;
    /**
     * Counter handed to XGUtil.playXG. In shouldOverrideUrlLoading it alternates between 1 and 0,
     * while openUrl only ever increments it.
     */
    int count = 0;
    /**
     * Pending input for openUrl. Every navigation path assigns it first, so a maintainer adding a
     * path must do the same before calling openUrl.
     */
    private String currentText = "";
    /**
     * Static, so its value is shared by every instance of this fragment; it is rewritten on each
     * load that openUrl or shouldOverrideUrlLoading handles.
     */
    private static String currentUrlString = "";
    /**
     * These two strings act only as tags that tell payst which request to build and how to parse
     * the reply; they are compared with equals, not sent to the server.
     */
    public static String Channle_datas = "Channles_data";
    public static String HighJoins_datas = "HighJion_data";

    /**
     * Registered in onCreate and unregistered in onDestroy, so the two calls must stay paired or
     * the activity keeps a dangling receiver.
     */
    private ClearBroadCast clearBroadCast;

    /**
     * Receives the Cache.clear_text broadcast, but onReceive has an empty body, so the broadcast
     * currently changes nothing here.
     */
    private class ClearBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Layout mode: 1 shows the channel panel, 2 shows the search panel and 3 shows only the web
     * page. onCreate keeps it in 1..3 and falls back to 2 when the number is out of range.
     */
    int viewnums = 1;
    /**
     * Search-box state read by the text watcher and the Enter key handler: 1 means the next Enter
     * searches, 0 means a search was just issued, and 3 selects the refresh icon.
     */
    int types = 1;
    /**
     * 用于记录Edittext 全选时的标记
     */
    int typesEditTextAll = 1;
    /**
     * Set only by the search button, so only pages reached from there are appended to the
     * JS_history preference; onPageFinished clears it after one page.
     */
    boolean set_js_history = false;
    /**
     * Holds only the most recent loading dialog; Close_Dialog can dismiss nothing older.
     */
    AlertDialog adlr;

    View2KeyPanelres view2KeyPanelres;
    View2KeyPanelresItem view2KeyPanelresItem;
    List<View2KeyPanelresItem> xgpanelres;

    AllChanels allChanels;
    List<ChannelDatas> channelDatasList;
    ChannelItemsAdapter channelAdapters;

    HighjoinsUtils highjoinsUtils;
    List<HighjoinsDataUtils> highjoinsUtilsList;
    NewHighJoinsUtils newHighJoinsUtils;
    List<NewHighJoinsUtils> newHighJoinsUtilsList;

    private List<View> viewPagerList;
    private int totalPage;
    ViewPager viewPager;
    KJBitmap kjBitmap;
    /**
     * Relative endpoints appended to AppConstants.API_BASE_URL in payst.
     */
    String getUrl = "api/getChannel";
    String getHighJoins = "/api/getEntry";
    List<View> gridViewList;
    /**
     * Page counter sent with channel requests. payst increments it before every request, whichever
     * endpoint, so callers set it to one less than the page they want.
     */
    int getpaeges = 0;

    /**
     * 每页显示的入口数量
     */
    private int mPageSize = 10;

    /**
     * Last URL reported by onPageStarted or onPageFinished; the favourite button saves this URL
     * next to the search-box text.
     */
    public String getViewUrl;

    /**
     * Builds one list row per channel: a title plus three picture tiles that open a search for the
     * tile's display name.
     */
    public class ChannelItemsAdapter extends BaseAdapter {

        public Context context;
        private List<ChannelDatas> channelLists;
        private int expandPosition = -1;
        /**
         * One holder field shared by the adapter and reassigned on every getView call, so it is
         * valid only within the current call.
         */
        private ViewHolder holder;
        private LayoutInflater mInflater;

        public ChannelItemsAdapter(Context context, List<ChannelDatas> channelLists) {
            super();
            this.channelLists = channelLists;
            this.context = context;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null list is treated as empty rather than throwing.
            return channelLists == null ? 0 : channelLists.size();
        }

        @Override
        public Object getItem(int arg0) {
            return channelLists.get(arg0);

        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {

            // Reuses a recycled row when given one and only inflates and looks up views when
            // convertView is null.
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

            // Concatenating with "" turns the name into display text; channel.name itself must be
            // non-null because toString is called on it.
            holder.channel_maintv.setText("" + channel.name.toString());

            // INVISIBLE instead of GONE keeps the row height stable. Any count other than exactly
            // 3, for example 2, hides all three tiles.
            int cells = channelContents.size() == 3 ? View.VISIBLE : View.INVISIBLE;
            holder.channel_mains1.setVisibility(cells);
            holder.channel_mains2.setVisibility(cells);
            holder.channel_mains3.setVisibility(cells);
            // Images and click handlers are bound only for exactly three entries, so a recycled
            // row from a three-item channel keeps old listeners but stays hidden.
            if (channelContents.size() == 3) {
                kjBitmap.display(holder.channel_img1, AppConstants.IMAGE_BASE_URL + channelContents.get(0).pic1);
                holder.channel_tv1.setText("" + channelContents.get(0).name);

                kjBitmap.display(holder.channel_img2, AppConstants.IMAGE_BASE_URL + channelContents.get(1).pic1);
                holder.channel_tv2.setText("" + channelContents.get(1).name);

                kjBitmap.display(holder.channel_img3, AppConstants.IMAGE_BASE_URL + channelContents.get(2).pic1);
                holder.channel_tv3.setText("" + channelContents.get(2).name);

                if (datas != null) {
                    // Each tile hands its own entry's display_name to PlayUrls, which turns it
                    // into a search URL.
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

    /**
     * Builds the search URL from AppConstants.SEARCH_URL_PREFIX plus the GBK-encoded name and lets
     * openUrl route it. If GBK is unsupported, the exception is only printed and nothing loads.
     */
    public void PlayUrls(String displayname) {
        try {
            // Encoding example: a name containing spaces has each space turned into "+" by
            // URLEncoder, while non-ASCII characters become percent-escaped GBK bytes.
            currentText = AppConstants.SEARCH_URL_PREFIX + URLEncoder.encode(displayname, "GBK");
            openUrl();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    /**
     * Each hot tile searches the keyword stored in its companion text view (the _1 to _4 views
     * filled by getView2Key), not the label the user sees.
     */
    @OnClick(R.id.libro_hot3_tv1)
    private void libro_hot3_tv1(View v) {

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
     * Trims the input first, so text made only of spaces counts as empty and shows the prompt
     * instead of loading.
     */
    @OnClick(R.id.lightbrowserBu)
    private void lightbrowserBu(View v) {
        String searchText = browser_search.getText().toString().trim();
        if (!StringUtils.isEmpty(searchText)) {
            currentText = searchText;
            openUrl();
        } else {
            Toast.makeText(mContext, "请输入搜索...", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Opening favourites is allowed only while the web page area is visible; on the home panel a
     * toast refuses.
     */
    @OnClick(R.id.favoriteLL)
    private void CollectionClick(View v) {
        AddYOuMengs(AppConstants.EVENT_COLLECTIONS);
        if (webview_mains.getVisibility() == View.VISIBLE) {
            ActivityLauncher.startActivity(mContext, UrlCollectionsActivity.class, null);
        } else {
            Toast.makeText(mContext, "当前状态不可用", Toast.LENGTH_SHORT).show();
        }

    }

    @OnClick(R.id.historyLL)
    private void LisiClick(View v) {
        AddYOuMengs(AppConstants.EVENT_HISTORY);
        ActivityLauncher.startActivity(mContext, UrlHistoryActivity.class, null);
    }

    /**
     * Moves forward in WebView history and calls Check_ShowView with a value other than 1, which
     * means "show the page area".
     */
    @OnClick(R.id.forwordLLs)
    private void ForwordClick(View v) {
        AddYOuMengs(AppConstants.EVENT_FORWARD);
        if (webview_mains.getVisibility() == View.VISIBLE) {
            if (mWebView.canGoForward()) {
                mWebView.goForward();
                Check_ShowView(10);
            } else {
                Toast.makeText(mContext, "已经是最后一页了,不能再前进了!", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(mContext, "当前状态不可用", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Any argument other than 1 selects the page layout; 10 is used throughout for that purpose.
     */
    @OnClick(R.id.net2workLL1)
    private void RefreshClick(View v) {
        mWebView.reload();
        Check_ShowView(10);
    }

    /**
     * Switches the cache mode to prefer cached copies before going back, so the previous page
     * comes from cache when possible. shouldOverrideUrlLoading resets it to LOAD_DEFAULT on the
     * next link.
     */
    @OnClick(R.id.search_scan)
    private void back_Click(View v) {
        AddYOuMengs(AppConstants.EVENT_BACK);
        if (webview_mains.getVisibility() == View.VISIBLE) {
            if (mWebView.canGoBack()) {
                mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                mWebView.goBack();// 返回前一个页面
            } else {
                // With no history left, this returns to the home panel and reloads the default
                // start page.
                Check_ShowView(1);
                defaultWebView();
            }
        } else {
            Toast.makeText(mContext, "当前状态不可用", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the home panel and loads the default page. goBack then jumps to the first entry of the
     * history list, which is read after that load was started.
     */
    @OnClick(R.id.ExitLLs)
    private void ExitClick(View v) {
        AddYOuMengs(AppConstants.EVENT_EXIT);
        Check_ShowView(1);
        defaultWebView();
        goBack();

    }

    // 返回到非原来的网页中；
    private void goBack() {
        // firstIndex is always 0, so the offset equals minus the current index. For example, at
        // index 3 the call is goBackOrForward(-3), landing on the first history entry.
        Integer firstIndex = 0;
        Assert.assertNotNull(firstIndex);
        WebBackForwardList backForwardList = mWebView.copyBackForwardList();
        int currIndex = backForwardList.getCurrentIndex();
        Log.e("web", "going-----:" + String.valueOf(firstIndex - currIndex));

        mWebView.goBackOrForward(firstIndex - currIndex);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.e("-------", "onDetach");
    }


    @Override
    public void onPause() {
        super.onPause();
        Log.e("-------", "onPause");
    }


    /**
     * Stores the activity before onCreate runs, because onCreate uses mContext to register the
     * receiver and read preferences.
     */
    @Override
    public void onAttach(Activity mContext) {
        super.onAttach(mContext);
        this.mContext = mContext;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clearBroadCast = new ClearBroadCast();
        IntentFilter filter = new IntentFilter(Cache.clear_text);
        mContext.registerReceiver(clearBroadCast, filter);
        // Start address used only in layout mode 3, where initViews calls openUrl with this value;
        // modes 1 and 2 replace it in defaultWebView.
        currentText = "http://m.media-home.example/v2/";
        // Preference defaults to "2". Out-of-range values such as "0" or "5" are reset to 2, but
        // non-numeric text fails parsing and leaves viewnums at its initial 1.
        String viewMode = PreferencesUtils.getString(mContext, AppConstants.PREF_VIEW_MODE, "2");

        try {
            viewnums = Integer.parseInt(viewMode);
            if (viewnums <= 0 || viewnums >= 4) {
                viewnums = 2;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 配置当前Fragment的 view 视图的xml文件
        setLayoutId(R.layout.fragment_open_network2);
        // 渲染当前xml文件
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Only run in layout mode 1. It creates the image loader that both adapters use, so the
     * adapters' image calls need this method to have run first.
     */
    public void InitCheckView1() {
        kjBitmap = new KJBitmap();
        check_highjons = false;

        view = LayoutInflater.from(mContext).inflate(R.layout.a_head_home, null);
        viewPager = (ViewPager) view.findViewById(R.id.viewpagerLayout);
        // The header holding the shortcut ViewPager is added before any adapter is set on the
        // list.
        mylistview.getRefreshableView().addHeaderView(view);
        initFooter();

        gridViewList = new ArrayList<View>();
        mylistview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Pull-down restarts at page 1 by zeroing the counter that payst increments.
        mylistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                initFooter();
                AddYOuMengs(AppConstants.EVENT_PULL_REFRESH);
                Open_Dialog();
                getpaeges = 0;
                payst(getUrl, Channle_datas);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // While the counter is below 20, it is reset to 1 so payst requests page 2.
                // Example: after the first load the counter is 2, so this sets 1 and payst sends
                // page=2. Otherwise the refresh indicator is just closed on the handler.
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
        // Initial load: one dialog and two requests. The first reply to arrive closes the dialog
        // through Close_Dialog.
        Open_Dialog();
        payst(getUrl, Channle_datas);
        payst(getHighJoins, HighJoins_datas);
    }

    /**
     * Builds a new dialog on every call and overwrites adlr, so earlier dialogs can no longer be
     * closed through Close_Dialog.
     */
    public void Open_Dialog() {
        View dialogv = LayoutInflater.from(mContext).inflate(R.layout.loading_dialog2, null);
        adlr = new AlertDialog.Builder(fragment_mains.getContext()).setView(dialogv).show();
    }

    public void Close_Dialog() {
        if (adlr != null && adlr.isShowing()) {
            adlr.dismiss();
        }
    }


    /**
     * Sets pull, refreshing and release labels on the end-side loading layout only; the start-side
     * layout keeps its own labels.
     */
    private void initFooter() {
        ILoadingLayout endLoadingLayout = mylistview.getLoadingLayoutProxy(false, true);
        endLoadingLayout.setPullLabel(getResources().getString(R.string.pull_load_more));
        endLoadingLayout.setRefreshingLabel(getResources().getString(R.string.loading));
        endLoadingLayout.setReleaseLabel(getResources().getString(R.string.release_loading));
    }

    /**
     * Shows one page of the shortcut grid: items from mIndex*mPargerSize up to the next page
     * boundary of the shared list.
     */
    public class ChannleUrlsAdapter2 extends BaseAdapter {
        Context context;
        List<NewHighJoinsUtils> lsget;
        LayoutInflater inflater;
        private int mPargerSize;
        private int mIndex;

        public ChannleUrlsAdapter2(Context context, List<NewHighJoinsUtils> lsget, int mIndex, int mPargerSize) {
            super();
            inflater = LayoutInflater.from(context);
            this.context = context;
            this.lsget = lsget;
            this.mPargerSize = mPargerSize;
            this.mIndex = mIndex;
        }

        @Override
        public int getCount() {
            // Example with 23 items and a page size of 10: page 0 returns 10 because 23 > 10, and
            // page 2 returns 23 - 20 = 3 because 23 <= 30.
            return lsget.size() <= (mIndex + 1) * mPargerSize ? lsget.size() - mIndex * mPargerSize : mPargerSize;
        }

        @Override
        public Object getItem(int position) {
            return lsget.get(position + mIndex * mPargerSize);
        }

        @Override
        public long getItemId(int position) {
            return position + mIndex * mPargerSize;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // 当前页在整个列表中的位置
            final int index = position + mIndex * mPargerSize;
            // Inflates a fresh row on every call without using convertView, so the holder tag is
            // set but never read back.
            ViewHolder holder = new ViewHolder();
            View view = inflater.inflate(R.layout.channleurl_items, parent, false);
            holder.channel_itemsimg = (ImageView) view.findViewById(R.id.channel_itemsimg);
            holder.channel_itemstv = (TextView) view.findViewById(R.id.channel_itemstv);
            holder.channel_mains = (LinearLayout) view.findViewById(R.id.channel_mains);
            view.setTag(holder);
            kjBitmap.display(holder.channel_itemsimg, AppConstants.IMAGE_BASE_URL + lsget.get(index).icon);
            holder.channel_itemstv.setText(lsget.get(index).name);
            holder.channel_mains.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Indexes the source list with the same global index; this lines up because
                    // newHighJoinsUtilsList is copied from highjoinsUtilsList in the same order.
                    PlayUrls(highjoinsUtilsList.get(index).display_name);
                }
            });

            return view;
        }

        public class ViewHolder {
            public ImageView channel_itemsimg;
            public TextView channel_itemstv;
            public LinearLayout channel_mains;
        }
    }


    /**
     * Keeps the search box, refresh/stop icon, history table and history preference in step with
     * the page loading in mWebView.
     */
    class webViewClient extends WebViewClient {

        @Override
        @TargetApi(19)
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            String title = mWebView.getTitle();
            // Pages without a usable title are not recorded and do not change the search box, but
            // the icon listener below is still rebound.
            if (title != null && title.trim().length() > 0) {
                String js_history = PreferencesUtils.getString(getActivity(), "JS_history");
                getViewUrl = url;
                String history_title = title.trim();
                // The preference string stores entries as "title\nurl\n\n". An entry is appended
                // only if no stored entry has the same title, and check_get_history caps the list.
                if (set_js_history) {
                    if (js_history == null) {
                        js_history = history_title + "\n" + url + "\n\n";
                        PreferencesUtils.putString(mContext, "JS_history", js_history);

                    } else {
                        if (!check_js_history(js_history, history_title)) {
                            js_history = check_get_history(js_history, history_title, url);
                            PreferencesUtils.putString(mContext, "JS_history", js_history);
                        }
                    }
                    set_js_history = false;
                }
                // Resets the edit-box flag so the icon below means "reload" until the user touches
                // the box again.
                typesEditTextAll = 1;
                etSearch.setText(history_title);
                ivDeleteText.setImageDrawable(getResources().getDrawable(R.mipmap.shuaxin3));

                // Timestamp in whole seconds since the epoch, stored as text beside the title and
                // URL.
                int vtime = (int) (System.currentTimeMillis() / 1000);
                sqdao.insert(history_title, "" + vtime, url, Utils.getDatas());
            }

            // Rebound on every finished page, replacing the stop handler from onPageStarted. If
            // the user touched the box (flag 2), the box is cleared; otherwise the page reloads.
            ivDeleteText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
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

        @Override
        @TargetApi(19)
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            etSearch.setText(url);
            getViewUrl = url;
            ivDeleteText.setImageDrawable(getResources().getDrawable(R.mipmap.tingzhishuaxin));
            ivDeleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWebView.stopLoading();
                }

            });
        }

        /**
         * Blanks the body of the error page by running script in the same view instead of showing
         * the error content.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // 清空出错页面的内容
            view.loadUrl("javascript:document.body.innerHTML=\"\"");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            KJLoger.debug("url = " + url);
            Log.e("-------", "shouldOverrideUrlLoading");
            // Resets the cache mode that back_Click may have set to cache-first, so new links load
            // normally.
            view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            WebView.HitTestResult hit = view.getHitTestResult();
            if (url.startsWith("intent://") && url.contains("#Intent")) {
                int startIndex = url.indexOf("//");
                int endIndex = url.indexOf("#Intent");
                url = "xg:" + url.substring(startIndex, endIndex);
            }
            // Player schemes are handed to XGUtil and never loaded in the WebView; returning true
            // stops the WebView from loading them.
            if (url.startsWith("xg://") || url.startsWith("ftp://") || url.startsWith("xgplay://")) {
                count += 1;
                Log.e("-------count2", "count:" + count);
                // The first link passes count 1. The second pushes count to 2, so it is reset and
                // 0 is passed, and the values keep alternating.
                if (count <= 1) {
                    XGUtil.playXG(url, mContext, count);
                } else {
                    count = 0;
                    XGUtil.playXG(url, mContext, count);
                    Log.e("-------countElse", "count:" + count);
                }
                return true;
            }
            currentUrlString = url;
            // When the hit test result is null and the URL is non-empty, the view loads the URL
            // itself and records it as the last page; otherwise the default handling decides.
            if (!TextUtils.isEmpty(url) && hit == null) {
                view.loadUrl(url);
                XGApplication.setLastPageUrl(url);
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }

        }
    }

    /**
     * Shows the home layout, opens both databases and configures the WebView. The order of the
     * last step matters: mode 3 opens the start URL directly, while other modes load the default
     * page.
     */
    public void initViews() {

        Check_ShowView(1);
        ivDeleteText.setVisibility(View.GONE);
        if (viewnums == 1) {
            InitCheckView1();
        }
        // 阅读历史
        DatabaseHelper historyDatabase = new DatabaseHelper(mContext, AppConstants.DB_HISTORY);
        // Opening a writable database once and closing it lets DatabaseHelper create its tables
        // before the DAOs are built on the same database name.
        historyDatabase.getWritableDatabase();
        historyDatabase.close();
        sqdao = new CacheDao(mContext, AppConstants.DB_HISTORY);

        // 收藏记录
        DatabaseHelper collectionsDatabase = new DatabaseHelper(mContext, AppConstants.DB_COLLECTIONS);
        collectionsDatabase.getWritableDatabase();
        collectionsDatabase.close();
        sqdaoCollections = new CacheDao(mContext, AppConstants.DB_COLLECTIONS);

        // Exposes WebJsBridge to page scripts under the name "AppInterface", so pages call it as
        // AppInterface in JavaScript.
        mWebView.addJavascriptInterface(new WebJsBridge(getActivity(), mWebView), "AppInterface");
        // 打印当前配置视图 view 信息
        Log.e("-------", "initViews");

        // JavaScript, DOM storage and plugins are enabled; file access is on, but file URLs may
        // not read other files or other origins.
        WebSettings settings = mWebView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setJavaScriptEnabled(true); // 设置支持javascript脚本
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        // 设置缓存模式
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        // Cache-first is the starting mode; back_Click sets it again and shouldOverrideUrlLoading
        // switches it to LOAD_DEFAULT.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);// 优先使用缓存
        // 开启JavaScript支持
        settings.setJavaScriptEnabled(true);
        // 设置支持javascript脚本
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.setWebViewClient(new webViewClient());
        // On key-down of Back, the listener consumes the event only when the WebView can go back.
        // Returning false lets the activity handle Back when there is no history.
        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (mWebView.canGoBack()) {
                            mWebView.goBack();
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
                return false;
            }
        });

        if (viewnums == 3) {
            openUrl();
        } else {
            defaultWebView();
        }
    }


    /**
     * Appends an entry while keeping at most 8. With 8 stored entries, the loop copies entries
     * 1..7 and adds the new one, so the oldest is dropped. With 3 stored entries, the new one is
     * simply appended, giving 4.
     */
    public String check_get_history(String js_history, String history_title, String url) {
        // split drops trailing empty strings, so the final "\n\n" does not create an empty entry.
        String[] entries = js_history.split("\\n\\n");
        String lsjs_history = "";
        if (entries.length >= 8) {
            for (int i = 0; i < entries.length - 1; i++) {
                lsjs_history += entries[i + 1] + "\n\n";
            }
            js_history = lsjs_history + history_title + "\n" + url + "\n\n";
        } else {
            js_history += history_title + "\n" + url + "\n\n";
        }
        return js_history;
    }

    /**
     * Compares the new title with the first line of each "title\nurl" entry and stops at the first
     * exact match, so two URLs with the same title keep only the earlier one.
     */
    public boolean check_js_history(String js_history, String history_title) {
        boolean iscontent = false;
        String[] entries = js_history.split("\\n\\n");
        for (int i = 0; i < entries.length; i++) {
            String title = entries[i].split("\\n")[0];
            if (title.equals(history_title)) {
                iscontent = true;
                break;
            }
        }
        return iscontent;
    }


    /**
     * Wires the search bar: the search button, select-all on touch, the icon state driven by the
     * text watcher, Enter to search or clear, and the favourite button.
     */
    public void Edit_Onclick() {

        search_Bus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddYOuMengs(AppConstants.EVENT_SEARCH);
                // Marks the next finished page for the JS_history preference; Enter searches do
                // not set this.
                set_js_history = true;
                get_Edit_text = etSearch.getText().toString().trim();
                currentText = get_Edit_text;
                openUrl();
            }
        });

        // Any touch selects all the text and sets flag 2, so the next icon tap clears the box
        // instead of reloading. Returning false lets the normal touch handling continue.
        etSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                types = 1;
                typesEditTextAll = 2;
                etSearch.setSelectAllOnFocus(true);
                etSearch.selectAll();
                ivDeleteText.setImageDrawable(getResources().getDrawable(R.mipmap.tingzhishuaxin));
                return false;
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text hides the icon. When types is 0, the method returns early, leaving
                // the icon's image and visibility unchanged.
                if (s.length() == 0) {
                    ivDeleteText.setVisibility(View.GONE);
                } else {
                    if (types == 3) {
                        types = 1;
                        ivDeleteText.setImageDrawable(getResources().getDrawable(R.mipmap.shuaxin3));
                    } else if (types == 1) {
                        types = 1;
                        ivDeleteText.setImageDrawable(getResources().getDrawable(R.mipmap.tingzhishuaxin));
                    } else {
                        return;
                    }
                    ivDeleteText.setVisibility(View.VISIBLE);
                }
            }

        });

        etSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back is never consumed here, so it reaches the WebView and activity handlers.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    return false;
                }
                if (keyCode == KeyEvent.KEYCODE_BACK || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    // Enter key-up events are swallowed so one press runs the action once, on
                    // key-down.
                    if (event.getAction() != KeyEvent.ACTION_DOWN) {
                        return true;
                    }
                    get_Edit_text = etSearch.getText().toString().trim();
                    // Enter alternates: with types 1 it searches and sets 0; the next Enter clears
                    // the box, hides the icon and sets types back to 1.
                    if (types == 1) {
                        ivDeleteText.setImageDrawable(getResources().getDrawable(R.mipmap.tingzhishuaxin));
                        AddYOuMengs(AppConstants.EVENT_SEARCH);
                        types = 0;
                        currentText = get_Edit_text;
                        openUrl();
                    } else {
                        ivDeleteText.setVisibility(View.GONE);
                        ivDeleteText.setImageDrawable(getResources().getDrawable(R.mipmap.shuaxin3));
                        types = 1;
                        etSearch.setText("");
                    }
                    // Hides the soft keyboard only when the window already has a decor view.
                    View view = getActivity().getWindow().peekDecorView();
                    if (view != null) {
                        InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    return true;
                }
                return false;
            }
        });


        // Saves the current search-box text as the title together with getViewUrl and a seconds
        // timestamp; empty text only shows a toast.
        brow_souchangs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String titlesUrl = etSearch.getText().toString().trim();
                if (!titlesUrl.isEmpty() && !titlesUrl.equals("")) {
                    ToastUtils.show(getActivity(), "收藏成功");
                    Log.e("收藏的网页是: ", "--" + etSearch.getText());
                    int vtime = (int) (System.currentTimeMillis() / 1000);
                    sqdaoCollections.insert(titlesUrl, "" + vtime, getViewUrl, Utils.getDatas());
                } else {
                    ToastUtils.show(getActivity(), "收藏为空!");
                }

            }
        });


    }


    /**
     * History and favourites DAOs. They are created in initViews, so they are null until that has
     * run.
     */
    CacheDao sqdao, sqdaoCollections;
    String get_Edit_text;
    View view;

    /**
     * 百度搜索访问
     */
    public void defaultWebView() {
        // openUrl switches to the page layout. Check_ShowView(1) afterwards puts the home panel
        // back on top while the start page loads behind it.
        currentText = "http://www.baidu.com";
        openUrl();
        Check_ShowView(1);
    }

    /**
     * Sends one analytics event under a fixed event id, with a single map entry whose key and
     * value are both the event name.
     */
    public void AddYOuMengs(String eventName) {
        Map<String, String> ParameterMap = new HashMap<String, String>();
        ParameterMap.put(eventName, eventName);
        MobclickAgent.onEvent(mContext, AppConstants.EVENT_ID_BROWSER, ParameterMap);
    }

    /**
     * Any value other than 1 means "show the page area". Each mode block sets every panel it uses,
     * so repeated calls are harmless.
     */
    public void Check_ShowView(int webv) {

        // Mode 1: hide the search panel and swap between the channel panel and the page area; the
        // top search bar stays shown.
        if (viewnums == 1) {
            fragment2_search2.setVisibility(View.GONE);
            if (webv == 1) {
                main_channles.setVisibility(View.VISIBLE);
                webview_mains.setVisibility(View.GONE);
            } else {
                main_channles.setVisibility(View.GONE);
                webview_mains.setVisibility(View.VISIBLE);
            }
            fragment1_topsearch1.setVisibility(View.VISIBLE);
        }

        // Mode 2: hide the channel panel and swap between the search panel and the page area.
        if (viewnums == 2) {
            main_channles.setVisibility(View.GONE);
            fragment1_topsearch1.setVisibility(View.VISIBLE);
            webview_mains.setVisibility(View.GONE);
            if (webv == 1) {
                fragment2_search2.setVisibility(View.VISIBLE);
                webview_mains.setVisibility(View.GONE);
            } else {
                fragment2_search2.setVisibility(View.GONE);
                webview_mains.setVisibility(View.VISIBLE);
            }
            fragment1_topsearch1.setVisibility(View.VISIBLE);
        }

        // Mode 3 ignores the argument and always shows the page area.
        if (viewnums == 3) {
            fragment2_search2.setVisibility(View.GONE);
            main_channles.setVisibility(View.GONE);
            fragment1_topsearch1.setVisibility(View.VISIBLE);
            webview_mains.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Fetches the hot-word tiles from the URL stored in the string resources. Entries 0 to 3 fill
     * the four label/keyword pairs; extra entries are ignored and missing ones leave the old text.
     */
    public void getView2Key() {
        xgpanelres = new ArrayList<View2KeyPanelresItem>();
        String tj_urls = getString(R.string.TJ_View2_Key);
        List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
        PostDataTask postDataTask = new PostDataTask(tj_urls, new PostDataTask.PostDataCallback() {
            @Override
            public void progressUpdate(int progresss) {

            }

            @Override
            public void onPreExecute(int state) {


            }

            @Override
            public void onPostExecute(String jsonValue) {
            }

            @Override
            public void dataCallback(String jsonValue) {
                if (jsonValue != null) {
                    try {
                        // Parse errors are caught and only printed, so a malformed reply leaves
                        // the tiles as they were.
                        view2KeyPanelres = JSON.parseObject(jsonValue, View2KeyPanelres.class);
                        if (view2KeyPanelres != null && view2KeyPanelres.xgpanelres != null) {
                            xgpanelres = view2KeyPanelres.xgpanelres;
                            view2KeyPanelresItem = new View2KeyPanelresItem();
                            for (int i = 0; i < xgpanelres.size(); i++) {
                                if (i == 0) {
                                    String tv_txt = xgpanelres.get(0).name;
                                    String lt_txt = xgpanelres.get(0).keyword;
                                    libro_hot3_tv1.setText(tv_txt);
                                    libro_hot3_tv1_1.setText(lt_txt);
                                }
                                if (i == 1) {
                                    String tv_txt = xgpanelres.get(1).name;
                                    String lt_txt = xgpanelres.get(1).keyword;
                                    libro_hot3_tv2.setText(tv_txt);
                                    libro_hot3_tv2_2.setText(lt_txt);
                                }
                                if (i == 2) {
                                    String tv_txt = xgpanelres.get(2).name;
                                    String lt_txt = xgpanelres.get(2).keyword;
                                    libro_hot3_tv3.setText(tv_txt);
                                    libro_hot3_tv3_3.setText(lt_txt);
                                }
                                if (i == 3) {
                                    String tv_txt = xgpanelres.get(3).name;
                                    String lt_txt = xgpanelres.get(3).keyword;
                                    libro_hot3_tv4.setText(tv_txt);
                                    libro_hot3_tv4_4.setText(lt_txt);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, valuePairs, mContext, false, 0);
        postDataTask.execute();
    }

    boolean check_highjons = false;

    /**
     * Posts to API_BASE_URL plus the given path. Channel requests send pt=2 and the page number,
     * while the high-joins request sends no parameters. The reply is routed by the datas tag.
     */
    private void payst(String url, final String datas) {
        // Runs for both endpoints, so a high-joins request also advances the page counter used by
        // the next channel request.
        getpaeges += 1;
        BasicNameValuePair ptPair;
        List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
        if (datas.equals(Channle_datas)) {
            ptPair = new BasicNameValuePair("pt", "2");
            NameValuePair pagePair = new BasicNameValuePair("page", "" + getpaeges);
            valuePairs.add(pagePair);
            valuePairs.add(ptPair);
        } else if (datas.equals(HighJoins_datas)) {
        }
        String tj_urls = AppConstants.API_BASE_URL + url;
        PostDataTask postDataTask = new PostDataTask(tj_urls, new PostDataTask.PostDataCallback() {
            @Override
            public void progressUpdate(int progresss) {

            }

            @Override
            public void onPreExecute(int state) {
                // Closes the pull-to-refresh indicator 1200 ms after the request starts, whether
                // or not the reply has arrived.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mylistview.onRefreshComplete();
                    }
                }, 1200);

            }

            @Override
            public void onPostExecute(String jsonValue) {
            }

            @Override
            public void dataCallback(String jsonValue) {
                if (jsonValue != null) {
                    String jsondata = jsonValue.substring(jsonValue.lastIndexOf(",") + 1);
                    if (datas.equals(Channle_datas)) {
                        // 继续请求  没查询到 getHighJoins,HighJoins_datas 就是一直加载此请求
                        if (!check_highjons) {
                            // Each channel reply re-requests the shortcut entries until one
                            // high-joins reply has been parsed with status 1 and check_highjons is
                            // set.
                            payst(getHighJoins, HighJoins_datas);
                        }
                        try {
                            allChanels = JSON.parseObject(jsonValue, AllChanels.class);
                            // The list adapter is replaced only when status is 1 and data is
                            // present; any other reply keeps the current rows.
                            if (allChanels != null && allChanels.status == 1 && allChanels.data != null) {
                                channelDatasList = allChanels.data;
                                channelAdapters = new ChannelItemsAdapter(mContext, channelDatasList);
                                mylistview.setAdapter(channelAdapters);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    if (datas.equals(HighJoins_datas)) {
                        try {
                            highjoinsUtils = JSON.parseObject(jsonValue, HighjoinsUtils.class);
                            if (highjoinsUtils != null && highjoinsUtils.status == 1 && highjoinsUtils.data != null) {
                                highjoinsUtilsList = highjoinsUtils.data;
                                int highjoinsCount = highjoinsUtilsList.size();
                                // Once set, later channel replies stop re-requesting the shortcut
                                // entries; InitCheckView1 clears it again.
                                check_highjons = true;
                                newHighJoinsUtilsList = new ArrayList<NewHighJoinsUtils>();
                                for (int i = 0; i < highjoinsCount; i++) {
                                    newHighJoinsUtils = new NewHighJoinsUtils();
                                    newHighJoinsUtils.name = highjoinsUtilsList.get(i).name;
                                    newHighJoinsUtils.icon = highjoinsUtilsList.get(i).icon;
                                    newHighJoinsUtils.display_name = highjoinsUtilsList.get(i).display_name;
                                    newHighJoinsUtilsList.add(newHighJoinsUtils);
                                }
                                viewPagerList = new ArrayList<View>();
                                // Number of grid pages, rounded up. For example, 23 entries with
                                // 10 per page give ceil(2.3) = 3 pages, each with its own adapter
                                // window.
                                totalPage = (int) Math.ceil(newHighJoinsUtilsList.size() * 1.0 / mPageSize);
                                for (int i = 0; i < totalPage; i++) {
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
                // Runs for every reply, including null or failed parses, so the loading dialog
                // cannot stay open after a response.
                Close_Dialog();
            }
        }, valuePairs, mContext, false, 0);
        postDataTask.execute();
    }


    @Override
    protected void getServiceData() {
        Log.e("-------", "getServiceData");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e("-------", "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        XGApplication app = (XGApplication) getActivity().getApplication();
        // When the application flags that playback happened, the flag is cleared and the stored
        // movie URL is opened once.
        if (XGApplication.isPlaying) {
            XGApplication.isPlaying = false;
            currentText = XGApplication.currentMovieUrl;
            openUrl();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run before Edit_Onclick, because its text watcher and buttons use the
        // DAOs and views set up there.
        initViews();
        Edit_Onclick();
        getView2Key();
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver from the same activity it was registered on in onCreate.
        mContext.unregisterReceiver(clearBroadCast);
        super.onDestroy();
    }

    /**
     * Routes currentText in order: player schemes, text with "://" near the start, bare domains
     * with a known suffix, anything the URL regex accepts, and finally a GBK-encoded search.
     */
    public void openUrl() {
        Check_ShowView(10);
        // Empty input still switches to the page layout but loads nothing.
        if (currentText.length() <= 0) {
            return;
        }
        if (currentText.indexOf("xg://") == 0 || currentText.indexOf("ftp://") == 0 || currentText.indexOf("xgplay://") == 0) {
            count += 1;
            XGUtil.playXG(currentText, mContext, count);
        } else if (currentText.indexOf("://") > 0 && currentText.indexOf("://") < 8) {
            mWebView.loadUrl(currentText);
            currentUrlString = currentText;
        } else if (currentText.indexOf('.') > 0 && currentText.indexOf(' ') < 0 && (currentText.indexOf(".com") > 0 || currentText.indexOf(".net") > 0 || currentText.indexOf(".cn") > 0 || currentText.indexOf(".info") > 0 || currentText.indexOf(".cc") > 0) && currentText.indexOf("://") < 0) {
            mWebView.loadUrl("http://" + currentText);
            currentUrlString = "http://" + currentText;
            XGApplication.setLastPageUrl("http://" + currentText);
        } else {
            if (RegexValidateUtils.checkUrl(currentText)) {
                KJLoger.debug("网址多少" + currentText);
                if (!currentText.startsWith("http://") && !currentText.startsWith("https://")) {
                    currentText = "http://" + currentText;
                }
                mWebView.loadUrl(currentText);
                currentUrlString = currentText;
                XGApplication.setLastPageUrl(currentText);
            } else {
                // Non-URL text becomes a search. The encoded string is built three times with the
                // same inputs, so all three uses get the same URL.
                try {
                    mWebView.loadUrl(AppConstants.SEARCH_URL_PREFIX + URLEncoder.encode(currentText, "GBK"));
                    XGApplication.setLastPageUrl(AppConstants.SEARCH_URL_PREFIX + URLEncoder.encode(currentText, "GBK"));
                    currentUrlString = AppConstants.SEARCH_URL_PREFIX + URLEncoder.encode(currentText, "GBK");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
