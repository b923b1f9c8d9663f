package com.belrovia.media.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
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
import android.widget.ListView;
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
import com.belrovia.media.activity.UrlCollectionsActivity;
import com.belrovia.media.activity.UrlHistoryActivity;
import com.belrovia.media.adapters.MyViewLSPagerAdapter;
import com.belrovia.media.application.XGApplication;
import com.belrovia.media.constants.AppConstants;
import com.belrovia.media.db.CacheDao;
import com.belrovia.media.db.DatabaseHelper;
import com.belrovia.media.launcher.ActivityLauncher;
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
import com.belrovia.media.utils.ToastUtils;
import com.belrovia.media.utils.Utils;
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

@SuppressLint("NewApi")
public class BrowserFragment extends BaseFragment {
	public static final String ARGUMENT = "argument";
	
    /**
     * Request flags passed to payst; they choose both the request parameters and the parsing
     * branch, and are compared with equals.
     */
    public static String Channle_datas = "Channles_data";
    public static String HighJoins_datas = "HighJion_data";
    private static final String TAG = "BrowserFragment";
    private String name = "BrowserFragment";
    
	/**
	 * Registered for the Cache.clear_text action in onCreate and unregistered in onDestroy; its
	 * onReceive does nothing.
	 */
	private ClearBroadCast clearBroadCast;

	private String mArgument;

	private Activity   mContext;
	private Handler mHandler = new Handler();
	@ViewInject(R.id.mylistview)
	private PullToRefreshListView mylistview;
	@ViewInject(R.id.search_Bus)
	private ImageView search_Bus;
	@ViewInject(R.id.etSearch)
	private EditText etSearch;
	@ViewInject(R.id.rlSearchFrameDelete)
	private RelativeLayout rlSearchFrameDelete;
	@ViewInject(R.id.ivDeleteText)
	private ImageView ivDeleteText;
	@ViewInject(R.id.brow_souchangs)
	private ImageView brow_souchangs;
	
	
    
    ChannelItemsAdapter channelAdapters;
    @ViewInject(R.id.main_channles)
	public  LinearLayout  main_channles;
    @ViewInject(R.id.fragment_mains)
	public  LinearLayout  fragment_mains;
    @ViewInject(R.id.webview_mains)
    public  FrameLayout  webview_mains;

    CacheDao collectionsDao;
    CacheDao historyDao;
    
    @ViewInject(R.id.net2_ie_webview)
    public ProgressWebView mWebView;
    @ViewInject(R.id.net2workLL23)
    private LinearLayout net2workLL23;
    
    @SuppressWarnings("unused")
	private int totalPage;
    private List<View>  viewPagerList ;

    
    private String currentText = "";
    @SuppressWarnings("unused")
	private static String currentUrlString = "";
    /**
     * Enter-key state of the search box: 1 means the next Enter opens the typed text, and 0 (set
     * after such an open) means the next Enter clears the box; the value 3 is handled in
     * afterTextChanged, and a touch on the box sets it back to 1.
     */
    int types = 1;
    /**
     * Decides what the refresh icon does after a page finishes: 2 (set when the box is touched)
     * clears the box, 1 (set when a page finishes) reloads the page.
     */
    int typesEditTextAll = 1;
    
    //为true时,页面加载完成后写入JS_history
    boolean   set_js_history = false;
    
    //声明视图
    View view;
    ViewPager viewPager;
    //网络请求地址
    String getUrl = "api/getChannel";
    String getHighJoins = "/api/getEntry";
    String get_Edit_text;
    /**
     * Page counter that payst increments before building a request, so a value of 0 sends page=1;
     * popular-site requests increment it too.
     */
    int getpaeges=0;

    //获取通道集合数据
    AllChanels    allChanels;
    public   String getViewUrl;
    List<ChannelDatas>     channelDatasList;
    //获取热门网站集合数据
    HighjoinsUtils        highjoinsUtils;
    List<HighjoinsDataUtils>  highjoinsUtilsList;
    //处理后的数据
    List<NewHighJoinsUtils>   newHighJoinsUtilsList;
    NewHighJoinsUtils newHighJoinsUtils;
    //声明GridView
    List<View>	gridViewList;
    int viewpages;
    //热门网站每页GridView的item显示个数
    private int mPageSize = 10;
	private static final String IMAGE_CACHE_DIR = "images";
	KJBitmap kjBitmap;
	
	//弹出对话框
	AlertDialog adlr;
	//热门网站数据是否已加载
	boolean  check_highjons= false;
	
    /**
     * The collections screen opens only while the web panel is showing; otherwise a toast is
     * shown.
     */
    @OnClick(R.id.collection_url)
    private void CollectionClick(View v){
    	AddYOuMengs(AppConstants.EVENT_COLLECTIONS);
    	if(webview_mains.getVisibility()==View.VISIBLE){
    		ActivityLauncher.startActivity(mContext, UrlCollectionsActivity.class, null);
    	}else{
    		Toast.makeText(mContext, "当前状态不可用", Toast.LENGTH_SHORT).show();
    	}

   }
    /**
     * Returns to the home panel and rewinds the WebView to the first entry of its history through
     * goBack.
     */
    @OnClick(R.id.home_url)
    private void ExitClick(View v){
    	AddYOuMengs(AppConstants.EVENT_HOME);
    	main_channles.setVisibility(View.VISIBLE);
    	webview_mains.setVisibility(View.GONE);
    	
    	goBack();
   }
    
    @OnClick(R.id.lis_url)
    private void LisiClick(View v){
    	AddYOuMengs(AppConstants.EVENT_HISTORY);
    	ActivityLauncher.startActivity(mContext, UrlHistoryActivity.class, null);
    }
    
    @OnClick(R.id.forword_url)
    private void ForwordClick(View v){
    	AddYOuMengs(AppConstants.EVENT_FORWARD);
    	if(webview_mains.getVisibility()==View.VISIBLE){
            if (mWebView.canGoForward()) {
            	mWebView.goForward();
            	main_channles.setVisibility(View.GONE);
            	webview_mains.setVisibility(View.VISIBLE);
            } else {

                Toast.makeText(mContext, "已经是最后一页了,不能再前进了!",  Toast.LENGTH_SHORT).show();
             }
        } else {
        	Toast.makeText(mContext, "当前状态不可用",
         		   Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reloads whichever page the WebView holds and shows the web panel, even when the home panel
     * was showing; unlike the other buttons, it logs no analytics event.
     */
    @OnClick(R.id.refresh_url)
    private void RefreshClick(View v){
    	mWebView.reload(); 
    	main_channles.setVisibility(View.GONE);
    	webview_mains.setVisibility(View.VISIBLE);
    }
    
    /**
     * Steps back in cache-first mode, so the earlier page can come from the cache; when no history
     * is left, the home panel is shown instead.
     */
    @OnClick(R.id.back_url)
    private void back_Click(View v){
    	AddYOuMengs(AppConstants.EVENT_BACK);
    	  if(webview_mains.getVisibility()==View.VISIBLE){
    	        if (mWebView.canGoBack()) {
    	            mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    	            mWebView.goBack(); 
    	        } else {
    	        	main_channles.setVisibility(View.VISIBLE);
    	        	webview_mains.setVisibility(View.GONE);
    	        }
    	    } else {
    	    	Toast.makeText(mContext, "当前状态不可用",
    	        		   Toast.LENGTH_SHORT).show();
    	    }

    }
    

	public BrowserFragment() {
	}

	/**
	 * Jumps by minus the current history index. For example, at index 3 it calls
	 * goBackOrForward(-3) and lands on entry 0; the logged value is the same offset.
	 */
	private void goBack() {
        Integer firstIndex = 0;
        Assert.assertNotNull(firstIndex);
        WebBackForwardList mWebBackForwardList = mWebView.copyBackForwardList();
        Log.e("web", "going-----:"+String.valueOf(firstIndex - mWebBackForwardList.getCurrentIndex()));
        this.mWebView.goBackOrForward((0 - mWebBackForwardList.getCurrentIndex()));
    }
	

	/**
	 * Sets the pull, loading and release labels on the loading layout for the end of the list (the
	 * proxy is requested with false, true), using string resources.
	 */
	private void initFooter() {
		ILoadingLayout endLabels = mylistview.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(getResources().getString(R.string.pull_load_more));
		endLabels.setRefreshingLabel(getResources().getString(R.string.loading));
		endLabels.setReleaseLabel(getResources().getString(R.string.release_loading));
	}

		
	 /**
	  * Mirrors WebView progress into the search box and the action icon, and records finished
	  * pages as history.
	  */
	 class webViewClient extends WebViewClient {
		
		@TargetApi(Build.VERSION_CODES.KITKAT)
		@Override 
	    public void onPageFinished(WebView view, String url) {
	        super.onPageFinished(view, url); 
	        String title = mWebView.getTitle();
	    	if (title != null && title.trim().length() > 0) { 
	         String  historyText = PreferencesUtils.getString(getActivity(), "JS_history");
	         getViewUrl = url;
	         
	         String  pageTitle = title.trim();
	      
	         if( set_js_history  ){
	  
	        	 // Each entry is stored as "title\nurl\n\n", so entries are separated by a blank
	        	 // line, which check_js_history and check_get_history split on.
	        	 if(historyText == null ){
	             	     String  updatetext = pageTitle+"\n"+url+"\n\n";
	        	         PreferencesUtils.putString(mContext,"JS_history", updatetext );
	
	                }else{
	                	   // An entry whose title already exists is not written again, even when
	                	   // its URL differs.
	                	   if(!check_js_history( historyText , pageTitle)){
	                		    String updatetext = check_get_history(historyText, pageTitle,url);
		   	        	        PreferencesUtils.putString(mContext,"JS_history", updatetext );
	               	      }
	               }
	        // The flag is cleared only inside the non-blank title branch, so a page without a
	        // title leaves it set for the next page that has one.
	        set_js_history = false;
	        
	        }
	         
           typesEditTextAll = 1;
    	   etSearch.setText( pageTitle );
    
    	     ivDeleteText.setImageDrawable(getResources().getDrawable(R.mipmap.shuaxin3));
    		 // The timestamp is whole seconds since the epoch cast to int, the same conversion the
    		 // collection button uses.
    		 long myTime = System.currentTimeMillis()/1000;
    		 int intValues = (int)myTime;	
    		 historyDao.insert(pageTitle, intValues+"", url, Utils.getDatas());

	        }
		   // Replaces the stop-loading listener that onPageStarted installed, so a finished page's
		   // icon clears the box (state 2) or reloads the page.
		   ivDeleteText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(typesEditTextAll == 2 ){
		                	   etSearch.setText("");
		                	   typesEditTextAll = 1;
		                   }else{
		                       mWebView.reload();
		                   }  
		                   main_channles.setVisibility(View.GONE);
		                    webview_mains.setVisibility(View.VISIBLE);
					}
		    	});
		    }
		
		@TargetApi(Build.VERSION_CODES.KITKAT)
		@Override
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
		

        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
        	// On a load error, a javascript: URL empties the document body, so no error content
        	// stays visible.
        	view.loadUrl("javascript:document.body.innerHTML=\"\"");// 错误页面
        }
        

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
              KJLoger.debug("url = " + url);
              Log.e("-------", "shouldOverrideUrlLoading");
              view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
              final WebView.HitTestResult hitTestResult = view.getHitTestResult();
              if (url.startsWith("intent://") && url.contains("#Intent")) {
            	   url = "xg:" + url.substring(url.indexOf("//"), url.indexOf("#Intent"));
                   KJLoger.debug("截取后的url = " + url);
              }
              if (url.startsWith("xg://") || url.startsWith("ftp://")) {
            	  	 // When only this path runs, playXG receives 1, 0, 1, 0 in turn: count rises
            	  	 // to 1 and is passed on, then reaches 2 and is reset to 0. openUrl also
            	  	 // increments the same counter.
            	  	 count ++;
                     if(count<=1){
                     XGUtil.playXG(url, mContext,count);
                   }else {
                	   count = 0;
                       XGUtil.playXG(url, mContext,count);
                   }
                     
                  return true;
               }
       		currentUrlString = url;

                // When getHitTestResult returned null, the URL is loaded here and recorded as the
                // last page. Otherwise the superclass returns false and the WebView loads the URL
                // itself.
                if ((!TextUtils.isEmpty(url)) && (hitTestResult == null)) {
                    view.loadUrl(url);
                    XGApplication.setLastPageUrl(url);
                    return true;
                }
            
            return super.shouldOverrideUrlLoading(view, url);
     }
   }
	/**
	 * Logs an analytics event under the browser event id, using the action name as both the key
	 * and the value of its single parameter.
	 */
	public  void AddYOuMengs(String eventName){
		// send it!
		Map<String, String> paramsTest = new HashMap<String, String>();
	    paramsTest.put(eventName,eventName);
		MobclickAgent.onEvent(mContext, AppConstants.EVENT_BROWSER, paramsTest);
	}
	//设置TextChange
	public  void Edit_Onclick(){
		search_Bus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AddYOuMengs(AppConstants.EVENT_SEARCH);
				// Marks the search so that the next page finishing with a title is added to
				// JS_history.
				set_js_history = true;
				get_Edit_text = etSearch.getText().toString().trim();
				currentText = get_Edit_text;
				openUrl();

			}
		});
		
		// Selects all text so typing replaces the shown URL or title; returning false lets the
		// EditText still handle the touch.
		etSearch.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
                //还原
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
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {

			}


			@Override
			public void afterTextChanged(Editable s) {
				// An empty box hides the icon; any other text shows it, with the icon chosen by
				// types.
				if (s.length() == 0) {
					ivDeleteText.setVisibility(View.GONE);
				} else {
					if (types == 3) {
						types = 1;
						ivDeleteText.setImageDrawable(getResources().getDrawable(R.mipmap.shuaxin3));
						ivDeleteText.setVisibility(View.VISIBLE);
					} else if (types == 1) {
						types = 1;
						ivDeleteText.setImageDrawable(getResources().getDrawable(R.mipmap.tingzhishuaxin));
						ivDeleteText.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		
		etSearch.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// The Back key is passed through unhandled here, so only Enter reaches the search
				// branch below.
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					return false;
				}
				if (keyCode == KeyEvent.KEYCODE_BACK
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					// The key-up of Enter is consumed without action, so one press triggers only
					// one open.
					if (event.getAction() != KeyEvent.ACTION_DOWN) {
						return true;
					}
					// 回车搜索跳转
					get_Edit_text = etSearch.getText().toString().trim();
					// In state 1, Enter opens the text and moves to state 0; in state 0, the next
					// Enter clears the box, hides the icon and returns to state 1.
					if (types == 1) {
						// 停止刷新
						ivDeleteText.setImageDrawable(getResources().getDrawable(R.mipmap.tingzhishuaxin));

						AddYOuMengs(AppConstants.EVENT_SEARCH);
						types = 0;
						 currentText= get_Edit_text;
						openUrl();
					} else {
						ivDeleteText.setVisibility(View.GONE);
						ivDeleteText.setImageDrawable(getResources().getDrawable(R.mipmap.shuaxin3));
						 types = 1;
						 etSearch.setText("");
					}
					// 隐藏虚拟键盘
					View decorView = getActivity().getWindow().peekDecorView();
					if (decorView != null) {
						InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
								Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
					}

					// 搜索键
					return true;
				}
				return false;
			}
		});
		//收藏按钮
		brow_souchangs.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 收藏
				final String getUrlStr = etSearch.getText().toString().trim();
				if (getUrlStr.isEmpty() || getUrlStr.equals("")) {
		            ToastUtils.show(getActivity(), "收藏为空!");
				} else {
					
		         	 ToastUtils.show(getActivity(), "收藏成功");     
		         	 Log.e("收藏的网页是: ", "--"+etSearch.getText());
		             long myTime = System.currentTimeMillis()/1000;
		          	 int intValues = (int)myTime;
		         	 collectionsDao.insert(getUrlStr, intValues+"", getViewUrl, Utils.getDatas());
		        }

			}
		});
	}

	//显示加载对话框
	 public void Open_Dialog(){
			View view = LayoutInflater.from(mContext).inflate(R.layout.loading_dialog2,null);
			adlr=new AlertDialog.Builder(fragment_mains.getContext()).setView(view).show();
	        }
	 public void Close_Dialog(){
		  if(adlr!=null &&adlr.isShowing() ){
			  adlr.dismiss();
		  } 
	 }
	 
  //统计点击
   int count = 0;
  /*
   * 发送请求
   */
	@SuppressWarnings("unchecked")
	private void  payst(String url,String flag){
		getpaeges++;
		  String urls                  = AppConstants.API_BASE_URL+url;
		  NameValuePair page           = null;
		  NameValuePair pt             = null;
		  final String dataType        = flag;
		  List<NameValuePair> params = new ArrayList<NameValuePair>();
		  if(dataType.equals(Channle_datas)){
			 pt             = new BasicNameValuePair("pt", "2");
			 page           = new BasicNameValuePair("page",""+getpaeges);
			 params.add(page);
			 params.add(pt);
			 
		  }
		   if(dataType.equals(HighJoins_datas)){

		  }
			   
	@SuppressWarnings("all")		  	
   PostDataTask postDataTask = new PostDataTask(urls,new PostDataTask.PostDataCallback() { 
	 int highjoinsCount;
			@Override
			public void dataCallback(String json) { 
			   String dataString = null;
			   if(json!=null){
				   dataString = json.substring(json.lastIndexOf(",") + 1);
				   if(dataType.equals(Channle_datas)){
					   // A channel reply requests the popular sites again until check_highjons
					   // turns true, so a failed first load is retried on later refreshes.
					   if(!check_highjons){
					        payst( getHighJoins, HighJoins_datas);
						}
						   //获取通道
					 		try {
					 			allChanels  =  JSON.parseObject(json,AllChanels.class);
					 			// The adapter is rebuilt from this reply's list alone, so a page-2
					 			// reply replaces the rows rather than appending to them.
					 			if(allChanels!=null&&allChanels.status==1&& allChanels!= null && allChanels.data!= null){
					 				channelDatasList = allChanels.data;
					 				 channelAdapters   = new ChannelItemsAdapter(mContext, channelDatasList);
					 				 mylistview.setAdapter(channelAdapters);
					 			}
							} catch (Exception e) {
								e.printStackTrace();
							}
				    }
                    if(dataType.equals(HighJoins_datas)){
                    	try {
                    		highjoinsUtils = JSON.parseObject(json,HighjoinsUtils.class);
                    		if(highjoinsUtils!=null&&highjoinsUtils.status==1&&highjoinsUtils.data!=null){
                    			//获取热门网站数据
                    			highjoinsUtilsList = highjoinsUtils.data;
                    			 highjoinsCount = highjoinsUtilsList.size();
                    			 check_highjons = true;
                    			 
                                 // Copies name, icon and display_name in the same order, so index
                                 // i names the same site in both lists; ChannleUrlsAdapter2's
                                 // click handler relies on that.
                                 newHighJoinsUtilsList  = new ArrayList<NewHighJoinsUtils>();
                                 for(int i = 0 ;i < highjoinsCount ;i++){
                                	 newHighJoinsUtils = new NewHighJoinsUtils();
                                	         newHighJoinsUtils.name = highjoinsUtilsList.get(i).name;
                                	         newHighJoinsUtils.icon = highjoinsUtilsList.get(i).icon;
                                	         newHighJoinsUtils.display_name = highjoinsUtilsList.get(i).display_name;
                                	         newHighJoinsUtilsList.add(newHighJoinsUtils);
                                 }
        
							  viewPagerList = new ArrayList<View>();
							  double sum = highjoinsCount * 1.0;
							    try {
							    	     // Example: 10 sites give ceil(1.0) = 1 page, and 0 sites
							    	     // give 0 pages, leaving the ViewPager with an empty
							    	     // adapter.
							    	     totalPage = (int) Math.ceil((sum) / mPageSize);
									  for (int i = 0; i < totalPage; i++) {
												GridView gridView = (GridView) View.inflate(mContext, R.layout.item_gridview, null);
					                          gridView.setAdapter(new ChannleUrlsAdapter2(mContext,newHighJoinsUtilsList, i, mPageSize));
                                              viewPagerList.add(gridView);
										}
								      viewPager.setAdapter(new MyViewLSPagerAdapter(viewPagerList));

								      } catch (Exception e) {
								    	  e.printStackTrace();
								      }
                             }
                    		
						} catch (Exception e) {
							e.printStackTrace();
						}
                       
                    }

			   }
			   // The dialog is closed after every callback, including one with a null reply.
			   Close_Dialog();
			} 
             @Override
			 public void progressUpdate(int progress) {}

			 @Override
			 public void onPreExecute(int connectStatus) {
            	   // Ends the pull-to-refresh indicator 1.2 seconds after the request starts,
            	   // whether or not a reply has arrived.
            	   mHandler.postDelayed(new Runnable() {
      				@Override
      				public void run() {
      					mylistview.onRefreshComplete();
      				}
      			}, 1200);
			 }
            @Override
        	public void onPostExecute(String connectStatus) {}
            }, params,mContext,false ,0 );    
	         postDataTask.execute(); 
	         
	}

	
	@Override
	protected void getServiceData() {
		Log.e("-------", "getServiceData");
	}

	@SuppressLint("InflateParams")
	public void initViews() {
		ivDeleteText.setVisibility(View.GONE);

        kjBitmap = new KJBitmap();
		
        check_highjons = false;
		view = LayoutInflater.from(mContext).inflate(R.layout.a_head_home,null);
        viewPager = (ViewPager) view.findViewById(R.id.viewpagerLayout);
        mylistview.getRefreshableView().addHeaderView(view);

        initFooter();
		gridViewList = new ArrayList<View>();
		
        mylistview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mylistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
			     
				 initFooter();
				 AddYOuMengs(AppConstants.EVENT_PULL_REFRESH);
				 Open_Dialog();
				 // Resets the counter so the refresh request sends page=1.
				 getpaeges = 0;
				 payst( getUrl, Channle_datas);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				
                 // While the counter is below 20, it is set to 1, so payst increments it and sends
                 // page=2. Otherwise only the refresh indicator is ended, posted through the
                 // handler.
                 if(20 > getpaeges){
                	   getpaeges = 1;
                	   Open_Dialog();
                       payst( getUrl, Channle_datas);
                 }else{
                	 mHandler.post(new Runnable() {
      				    @Override
      				    public void run() {
      					mylistview.onRefreshComplete();
      				 }
      				});
                 }
			}
        });
       
        Open_Dialog();
        
		// *获取2个网络请求
		payst( getUrl, Channle_datas);
	    payst( getHighJoins, HighJoins_datas);
    
	    DatabaseHelper historyHelper = new DatabaseHelper(mContext, AppConstants.DB_HISTORY);
	    SQLiteDatabase db = historyHelper.getWritableDatabase();    
	    historyHelper.close();
	    historyDao  = new CacheDao(mContext, AppConstants.DB_HISTORY); 
	     

	    DatabaseHelper collectionsHelper = new DatabaseHelper(mContext, AppConstants.DB_COLLECTIONS);
	    db = collectionsHelper.getWritableDatabase();
	    collectionsHelper.close();
 	    collectionsDao  = new CacheDao(mContext,AppConstants.DB_COLLECTIONS); 

	    // Exposes a WebJsBridge object to page scripts under the name AppInterface.
	    mWebView.addJavascriptInterface(new WebJsBridge(getActivity(), mWebView), "AppInterface");
	    
  
        Log.e("-------", "initViews");
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setDatabaseEnabled(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
		mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		mWebView.getSettings().setDefaultTextEncodingName("UTF-8");

		mWebView.getSettings().setLoadWithOverviewMode(true);// 比例自适应
		mWebView.getSettings().setUseWideViewPort(true);// 全部显示到屏幕中

		mWebView.getSettings().setAppCacheEnabled(true);

		mWebView.getSettings().setDomStorageEnabled(true);

		// Cache-first is the starting mode; link navigation switches to LOAD_DEFAULT and the back
		// button switches to cache-first again.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		
		mWebView.setWebViewClient(new webViewClient());
		// A Back key-down inside the WebView steps back in its history when possible; otherwise
		// the event is left to the activity.
		mWebView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
					mWebView.goBack();
					return true;
				}
				return false;
			}
		});
	}


	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// mContext is set here, before onCreate registers the receiver with it, because a fragment
		// is attached before it is created.
		mContext = activity;
		Log.e("-------", "onAttach");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		clearBroadCast = new ClearBroadCast();
		IntentFilter filter = new IntentFilter(Cache.clear_text);
		mContext.registerReceiver(clearBroadCast, filter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout id must be set before delegating to BaseFragment.onCreateView.
		setLayoutId(R.layout.fragment_network2);
		Log.e("-------", "onCreateView");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	public void onDestroy() {
		mContext.unregisterReceiver(clearBroadCast);

		super.onDestroy();
		Log.e("-------", "onDestroy");
	}

	public void onDetach() {
		super.onDetach();
		Log.e("-------", "onDetach");
	}

	public void onPause() {
		super.onPause();
		Log.e("-------", "onPause");
	}

	public void onResume() {
		super.onResume();
		Log.e("-------", "onResume");
		XGApplication app = (XGApplication) this.getActivity().getApplication();
		// When the application flag says a player was running, the flag is cleared and
		// XGApplication.currentMovieUrl is reopened through openUrl.
		if (XGApplication.isPlaying) {
			XGApplication.isPlaying = false;
			currentText = XGApplication.currentMovieUrl;
			openUrl();
		}

	}

	public void onStart() {
		super.onStart();

		Log.e("-------", "onStart");
	}

	/**
	 * initViews must run before Edit_Onclick, because the search listeners use the DAOs and views
	 * it prepares.
	 */
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		initViews();
		Edit_Onclick();
		Log.e("-------", "onViewCreated");
	}
    
	
//	记录达到8条时去掉最早的一条,再在末尾追加
	public String check_get_history(String historyText , String title,String urlText){
		String prsText = "";
		String   [] entries  = historyText.split("\\n\\n");
		if(entries.length >= 8 ){
	     	for(int i = 0 ;i < entries.length-1;i++){
     		   prsText += entries[i+1]+"\n\n";
         	}
            prsText+=title+"\n"+urlText+"\n\n";
		}else{
			   prsText = historyText + title+"\n"+urlText+"\n\n";
		}
		return prsText;
    }
 
//  历史记录已经存在
	public boolean check_js_history( String  historyText, String title) {
		boolean check_str = false;
		 String   [] entries  = historyText.split("\\n\\n");
	     for(int i = 0 ;i < entries.length;i++){
 		      String historyStr  = entries [i].split("\\n")[0];
 		      if(historyStr.equals(title)){
                  check_str = true;
                  return check_str;
              }
		}
		return check_str;
	}
	
	//打开输入的网址,或按关键字搜索
	public void openUrl() {
		main_channles.setVisibility(View.GONE);
    	webview_mains.setVisibility(View.VISIBLE);
    	
    	 Log.e("-------", "openUrl");
        if (currentText.length()<= 0) {
            return;
        }

        if ((currentText.indexOf("xg://") != 0) && (currentText.indexOf("ftp://") != 0)) {
            if ((currentText.indexOf("://") > 0) && (currentText.indexOf("://") < 8)) { 
                mWebView.loadUrl(currentText);
                currentUrlString = currentText;
            } else {
                if (currentText.indexOf('.') > 0
                        && currentText.indexOf(' ') < 0
                        && (currentText.indexOf(".com") > 0
                        || currentText.indexOf(".net") > 0
                        || currentText.indexOf(".cn") > 0
                        || currentText.indexOf(".info") > 0
                        || currentText.indexOf(".cc") > 0)
                        && currentText.indexOf("://") < 0) {
                    mWebView.loadUrl("http://" + currentText);
                    XGApplication.setLastPageUrl("http://" + currentText);
                    currentUrlString = "http://" + currentText;
                } else {
                	if (!RegexValidateUtils.checkUrl(currentText)) {
						try {
							// The query is URL-encoded as GBK after SEARCH_URL, so a space becomes
							// "+".
							mWebView.loadUrl(AppConstants.SEARCH_URL
							 + (URLEncoder.encode(currentText, "GBK")));
							XGApplication.setLastPageUrl(AppConstants.SEARCH_URL
							 + (URLEncoder.encode(currentText, "GBK")));
							currentUrlString = AppConstants.SEARCH_URL
							 + (URLEncoder.encode(currentText, "GBK"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
                	} else {
                		
                		KJLoger.debug("网址多少" + currentText);

                		if (!currentText.startsWith("http://") && !currentText.startsWith("https://")) {
                			currentText = "http://" + currentText;
						}
                		mWebView.loadUrl(currentText);
                		XGApplication.setLastPageUrl(currentText);
                		currentUrlString = currentText;
                	}
                	
                   
                }
            }
        } else {
        	// This path increments count without resetting it, unlike shouldOverrideUrlLoading.
        	count ++;
        	XGUtil.playXG(currentText, mContext,count); 
    
        }
    }
	/**
	 * Builds a GBK-encoded search URL from a display name, then sends it through openUrl's checks
	 * like typed text.
	 */
	public void PlayUrls(String displayname){
				   try {
					   currentText = AppConstants.SEARCH_URL + URLEncoder.encode(displayname, "GBK");
				       openUrl();
				   } catch (UnsupportedEncodingException e) {
					   e.printStackTrace();
				   }
	 }
	private class ClearBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	/**
	 * 频道
	 */
	public class ChannelItemsAdapter extends BaseAdapter {
		private int expandPosition =-1;
		private ViewHolder holder;
		private List<ChannelDatas> channelLists;
		private LayoutInflater mInflater;
		public Context  context;

		public ChannelItemsAdapter(Context context, List<ChannelDatas> channels) {
			channelLists = channels;
			this.context = context;
			this.mInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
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
			// Inflates and caches the child views once per new row; recycled rows reuse the holder
			// stored in the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.channel_list_items, null);
				holder = new ViewHolder();
				holder.channel_maintv     = (TextView) convertView.findViewById(R.id.channel_maintv);
				  
				holder.channel_mains1     = (LinearLayout) convertView.findViewById(R.id.channel_mains1);
				holder.channel_img1       = (ImageView) convertView.findViewById(R.id.channel_img1);
				holder.channel_tv1        = (TextView) convertView.findViewById(R.id.channel_tv1);

				holder.channel_mains2     = (LinearLayout) convertView.findViewById(R.id.channel_mains2);
				holder.channel_img2       = (ImageView) convertView.findViewById(R.id.channel_img2);
				holder.channel_tv2        = (TextView) convertView.findViewById(R.id.channel_tv2);

				holder.channel_mains3     = (LinearLayout) convertView.findViewById(R.id.channel_mains3);
				holder.channel_img3       = (ImageView) convertView.findViewById(R.id.channel_img3);
				holder.channel_tv3        = (TextView) convertView.findViewById(R.id.channel_tv3);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
            
			 final ChannelDatas datas = channelLists.get(position);


			final  ChannelUtils  channel  = channelLists.get(position).channel;
			 final List<Channel_contentUtils>  channel_contentUtilslst = channelLists.get(position).channel_content;

		    holder.channel_maintv.setText(""+channel.name.toString());
		    int cells = channel_contentUtilslst.size() == 3 ? View.VISIBLE : View.INVISIBLE;
		    holder.channel_mains1.setVisibility(cells);
		    holder.channel_mains2.setVisibility(cells);
		    holder.channel_mains3.setVisibility(cells);

		    if(channel_contentUtilslst.size()== 3 ){
		    	 
	      kjBitmap.display(holder.channel_img1,AppConstants.IMAGE_BASE_URL+channel_contentUtilslst.get(0).pic1);
		    	holder.channel_tv1.setText(""+channel_contentUtilslst.get(0).name );
	      kjBitmap.display(holder.channel_img2,AppConstants.IMAGE_BASE_URL+channel_contentUtilslst.get(1).pic1);
	    	  holder.channel_tv2.setText(""+channel_contentUtilslst.get(1).name );
	   
	       kjBitmap.display(holder.channel_img3,AppConstants.IMAGE_BASE_URL+channel_contentUtilslst.get(2).pic1);
	    	 holder.channel_tv3.setText(""+channel_contentUtilslst.get(2).name );
	    	 
	    	// Each cell opens a search for its item's display_name through PlayUrls.
	    	if(datas!=null){
	    		holder.channel_mains1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
	                          PlayUrls(channel_contentUtilslst.get(0).display_name) ;
					}
				});
	    		holder.channel_mains2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
                          PlayUrls(channel_contentUtilslst.get(1).display_name) ;
					}
				});
	    		holder.channel_mains3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
                          PlayUrls(channel_contentUtilslst.get(2).display_name) ;
					}
				});

	    	}

		}
	return convertView;
			}
		
		class ViewHolder {
			TextView  channel_maintv;
			LinearLayout  channel_mains1;
			ImageView  channel_img1;
			TextView channel_tv1;
			LinearLayout  channel_mains2;
			ImageView  channel_img2;
			TextView channel_tv2;
			LinearLayout  channel_mains3;
			ImageView  channel_img3;
			TextView channel_tv3;
		}
		}
	
  //热门网址
	public  class ChannleUrlsAdapter2 extends BaseAdapter{
		Context   context;
		LayoutInflater  inflater;
		List<NewHighJoinsUtils>    lsget;
		private  int   mPargerSize;
		private  int   mIndex;
		public ChannleUrlsAdapter2(Context context, List<NewHighJoinsUtils> lsget,int index ,int mPargerSize) {
			inflater = LayoutInflater.from(context);
			this.context = context;
			this.lsget = lsget;
			this.mPargerSize   = mPargerSize;
			this.mIndex        =  index;
		}
		@Override
		public int getCount() {
		     return lsget.size() <= (mIndex + 1) * mPargerSize ? lsget.size()
						  - mIndex * mPargerSize : mPargerSize;
		}

		@Override
		public Object getItem(int position) {
			// Positions are offset by the page start, so position 0 on page 2 is list item 20.
			return lsget.get(position+mIndex*mPargerSize);
		}

		@Override
		public long getItemId(int position) {
			return position + mIndex * mPargerSize;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// 在整个列表中的位置,当前页之前的项需跳过
			final int listIndex = position + mIndex * mPargerSize;
			ViewHolder  holder = new ViewHolder();
			// A fresh view is inflated on every call, and convertView is never reused.
			convertView = inflater.inflate(R.layout.channleurl_items, parent, false);

			holder.channel_itemsimg = (ImageView) convertView.findViewById(R.id.channel_itemsimg);
			holder.channel_itemstv = (TextView) convertView.findViewById(R.id.channel_itemstv);
			convertView.setTag(holder);
			String  picUrl = AppConstants.IMAGE_BASE_URL+lsget.get(listIndex).icon;
	        kjBitmap.display(holder.channel_itemsimg,picUrl);
			holder.channel_itemstv.setText(lsget.get(listIndex).name);
			
			holder.channel_itemsimg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reads display_name from highjoinsUtilsList, which matches lsget index for
					// index because both were filled in the same loop.
					PlayUrls(highjoinsUtilsList.get(listIndex).display_name);
				}
			});
			return convertView;
		}
		public class ViewHolder {
			public TextView channel_itemstv;
			public ImageView channel_itemsimg;		
			}
	       }
}
