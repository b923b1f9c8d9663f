/*
 * Runs when the process starts: it starts the push library, clears the current-movie playback
 * state, saves the application context and configures the global ImageLoader. Everything else is
 * static and shared by the whole app. The getters create their HTTP clients, bitmap loader, P2P
 * client and memory cache on first call and return that same object on later calls. The public
 * static flags carry download, playback and low-storage state between fragments. getAppContext
 * returns null until onCreate has stored the context.
 */
package com.belrovia.media.application;

import android.app.Application;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.lidroid.xutils.HttpUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.belrovia.media.utils.MemoryCache;
import com.belrovia.p2p.P2PClass;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpConfig;

public class XGApplication extends Application {
	
	public static XGApplication instance;
	private static HttpUtils httpUtils;
	private static HttpUtils defaultHttpUtils;
	public static volatile P2PClass p2pClient;
	private static KJHttp kjHttp;//请求网络
	private static KJBitmap kjb;//请求图片
	public static String currentUrl;
	public static int selectedIndex = -1;
	public static int pageIndex;
	public static boolean autoPlay=true;
	
	public static boolean isDownloading;
	/**
	 * Set when DownLoadManagerFragment shows its low-storage dialog and cleared when a later
	 * free-space reading is at or above the threshold, so the dialog can appear again on a later
	 * shortage.
	 */
	public static boolean lowStorageWarned; //是否已提示过内存不足
	/**
	 * Read together with lowStorageWarned by DownLoadManagerFragment; while it is true the
	 * low-storage dialog and its stop-and-broadcast steps are skipped.
	 */
	public static boolean lowStorageDismissed;
	public static boolean inForeground;
	
	public static boolean isPlaying;
	public static boolean isPlayingMovie;
	
	public static String currentMovieName;
	public static String currentMovieUrl;

	public static MemoryCache memoryCache ; //缓存
	
	public static boolean isDownTask;
	
	
	private static Context context;
	
	private static volatile String lastPageUrl="";
	
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;


		JPushInterface.setDebugMode(true);    // 设置开启日志,发布时请关闭日志
		JPushInterface.init(this);     		  // 初始化 JPush
		XGApplication.currentMovieName=null;
		XGApplication.currentMovieUrl=null;
		XGApplication.isPlaying=false;

		context=getApplicationContext();
		// Both calls configure ImageLoader.getInstance(), in this order: first the builder from
		// initImageLoader, then the memory-oriented one.
		initImageLoader(getApplicationContext());
		initImageLoaderWithMemory();
	}
	
	
    public static void initImageLoader(Context context) {

   	 ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
   	 builder.threadPriority(3);
   	 builder.denyCacheImageMultipleSizesInMemory();
   	 builder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
   	 // 50 * 1024 * 1024 = 52,428,800 bytes of disk cache, with file names taken from the MD5 of
   	 // each image URI; LIFO means the most recently requested image is loaded first.
   	 builder.diskCacheSize(50 * 1024 * 1024);
   	 builder.tasksProcessingOrder(QueueProcessingType.LIFO); 
   	 	builder.writeDebugLogs();
   	 ImageLoader.getInstance().init(builder.build());
    }
    

	/**
	 * 设置最近打开的网址
	 * @param url
	 */
	public static void setLastPageUrl(String url){
		lastPageUrl=url;
	}
	
	public static KJBitmap getKJBitmap(){
		if(kjb==null)
			kjb=new KJBitmap();
		return kjb;
	}
	
	public static KJHttp getKJHttp(){
		if(kjHttp==null){
			HttpConfig config = new HttpConfig();
			/**
			 * 设置缓存
			 * TIMEOUT:默认1小时
			 */
			HttpConfig.TIMEOUT = 60 * 60 * 1000;
			HttpConfig.DISK_CACHE_SIZE= 10*1024*1024;
			kjHttp = new KJHttp(config);
		}
		return kjHttp;
	}
	
	
	//xUtils
	public static HttpUtils getHttpUtils(){
		// Plain xUtils client with library defaults, kept separate from the GBK-configured client
		// below.
		if(defaultHttpUtils==null){
			defaultHttpUtils=new HttpUtils();
		}
		return defaultHttpUtils;
	}
	
	public static HttpUtils getConfiguredHttpUtils(){
		if(httpUtils==null){
			// Response text is decoded as GBK, up to 10 requests run in parallel, and both the
			// connect and socket timeouts are 10 * 1000 = 10,000 ms; BaseFragment hands this
			// instance to every fragment.
			httpUtils = new HttpUtils();
		    httpUtils.configResponseTextCharset("GBK"); 
		    httpUtils.configRequestThreadPoolSize(10);
		    httpUtils.configSoTimeout(10 * 1000);
		    httpUtils.configTimeout(10 * 1000);
		}
		return httpUtils;
	}
	
	
	public static P2PClass getP2PClient()
	{
		if(p2pClient==null)
		{
			p2pClient=new P2PClass();
		}
		return p2pClient;
	}
	
	
	private void initImageLoaderWithMemory()
	{
		// Default options for each display call: memory and disk caching are on, and each image
		// fades in over 100 ms.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
        .cacheInMemory(true).cacheOnDisk(true).displayer(new FadeInBitmapDisplayer(100))
        .build();

		// Bitmaps kept in the memory cache are decoded to at most 640x480, three threads load
		// images, and the downloader waits 5,000 ms to connect and 30,000 ms to read.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
        .memoryCacheExtraOptions(640, 480)
        .threadPoolSize(3)
        .memoryCacheSize(2048)
        .denyCacheImageMultipleSizesInMemory().imageDownloader(new BaseImageDownloader(this, 5000, 30000)) // connectTimeout (5 s), readTimeout (30 s)超时时间
        .defaultDisplayImageOptions(defaultOptions)
		.build();
		
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}
	
	
	public static MemoryCache getMemoryCache() {
		if(memoryCache==null)
			memoryCache=new MemoryCache();
		
		return memoryCache;
	}


	/**
	 * Null before onCreate has run, because the field is only assigned there.
	 */
	public static Context getAppContext()
	{
		return context;
	}

}
