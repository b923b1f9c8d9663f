/*
 * Lists the device's local videos from a media query, splits them into a camera list and a normal
 * list, and lets the user play, rename or delete them, or hand one back to a calling app. A
 * background thread fills the three entry lists through loadVideoData, then posts to loadHandler,
 * which picks the visible list and builds a fresh LocalMediaAdapter. The same thread then loads
 * thumbnails for the visible rows and pauses while the list scrolls. The UI thread and that thread
 * share the entry lists, currentList, listAdapter and the scrollState and quitRequested flags. A
 * media broadcast receiver reloads when a scan finishes and clears the lists when storage is
 * ejected; the Caller intent extra decides whether a tap plays a video or opens a menu.
 */
package com.belrovia.media.local;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.belrovia.media.activity.LocalVideoPlayActivity;
import com.belrovia.media.activity.RightTopDialogActivity;
import com.belrovia.media.constants.AppConstants;
import com.belrovia.media.db.CacheDao;
import com.belrovia.media.db.DatabaseHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import tv.danmaku.ijk.media.demo.R;

/**
 * Listens to scroll changes so they reach the thumbnail loader through scrollState, and to item
 * taps and long presses, which it routes by caller type.
 */
public class LocalPlayListsActivity extends Activity implements AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener  {

	private final static String TAG = "LocalPlayListsActivity";
	/**
	 * Values of the Caller extra. VIDEOPLAYER and CAMERA make a tap play the video and a long
	 * press open the full menu, MMS and WATCHMSG make a tap open a menu with an add option, and
	 * CAMERA also makes the camera list the one shown first.
	 */
	private final static String callerVideoPlayer = "VIDEOPLAYER";
	private final static String caller = "Caller";
	private final static String callerCamera = "CAMERA";
	private final static String callerMms = "MMS";
	private final static String callerWatchMsg = "WATCHMSG";

	
	private static Display display;

	/**
	 * Holds every entry whose size text is not "error", in query order. normalItems and
	 * cameraItems split the same objects by folder, so each loaded entry sits in allItems and in
	 * exactly one of the other two. Deleting an entry sets its slot here to null instead of
	 * removing it.
	 */
	private List<VideoEntry> allItems = new ArrayList<VideoEntry>();
	private List<VideoEntry> normalItems = new ArrayList<VideoEntry>();
	private List<VideoEntry> cameraItems = new ArrayList<VideoEntry>();

	private Bitmap defaultThumb;

	private EditText renameEdit;
	private String callerStr;
	private boolean isBusy;
	private TextView emptyView;
	ImageView sortButton,refreshButton;

	public class ScrollPositions{
		public int normalScrollPos = 0;
		public int cameraScrollPos = 0;
	}
	/**
	 * Remembers the first visible row of each list so switchList can restore it when that list is
	 * shown again; uninitialize resets both to 0.
	 */
	private ScrollPositions positions = new ScrollPositions();

	private AlertDialog actionDialog;
	private AlertDialog dialog;
	private ListView listView;
	LinearLayout backButton;
	private VideoEntry currentItem;
	/**
	 * Set to normalItems or cameraItems by loadHandler and switchList, and null before the first
	 * load arrives; refreshList and the loader compare it by identity, not by content.
	 */
	private List<VideoEntry> currentList ;
	private LocalMediaAdapter listAdapter;
	/**
	 * Item indexes in the external-caller menu; OPEN_MENU is also the play index in the full video
	 * menu.
	 */
	private static final int OPEN_MENU = 0;
	private static final int ADD_MENU = 1;
	/**
	 * Shared by the adapter and the loader thread as the thumbnail store; onDestroy recycles every
	 * bitmap in it.
	 */
	private Hashtable<Integer, Bitmap> thumbCache = new Hashtable<Integer, Bitmap>();
	private Thread loadThread = null;

	/**
	 * Minimum gap in milliseconds between two accepted clicks, tracked separately for taps and for
	 * long presses.
	 */
	private static long clickInterval = 800L;
	private long lastClickTime;
	private long lastLongClickTime;
	/**
	 * Holds one of the SCROLL_ values. The UI thread writes it, and the loader thread reads it and
	 * resets it to SCROLL_NONE once it has acted on a change.
	 */
	private int scrollState;
	/**
	 * Set in onDestroy so the loader's state loop ends on its next check; each loader run clears
	 * it before loading.
	 */
	private boolean quitRequested;

	/**
	 * Becomes true after a scanner-finished broadcast; from then on promptMediaScan no longer
	 * shows the scan dialog.
	 */
	private boolean scanFinished;

	private VideoList videoList;

	private static final int APPSTATE_INITIALIZE = 0; 
	private static final int APPSTATE_FIRST_START = 1; 
	private static final int APPSTATE_QUIT = 2; 
	/**
	 * Moves from INITIALIZE to FIRST_START when the first load's data is delivered, and to QUIT in
	 * onDestroy. The receiver uses it to choose between starting a load, reloading, clearing or
	 * ignoring a broadcast.
	 */
	private int loadState;

	//add for media scan entry
	private static final int DIALOG_LOAD_STORAGE = 0;
	private static final int DIALOG_SCAN_MEDIA = 1;

	// states of the thumbnail loading thread
	private static final int STATE_STOP = 0;
	private static final int STATE_IDLE = 1;
	private static final int STATE_TERMINATE = 2;

	// values of scrollState, read by the thumbnail loading thread
	private static final int SCROLL_NONE = 0;
	private static final int SCROLL_MOVING = 1;
	private static final int SCROLL_STOPPED = 2;

	private ImageView noCardIcon ;


	/**
	 * Static, so a sort choice survives into later instances of this activity; it only selects the
	 * dateType passed to the query.
	 */
	public static String checkStr = "";

	private BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
		// Makes repeated eject broadcasts act once; it is reset only when a later scan finishes.
		boolean ejectHandled = false;

		@Override
		public void onReceive(Context context, Intent intent) {
			if (loadState == APPSTATE_QUIT)
				return;
			String action = intent.getAction();
			Log.v(TAG, "BroadcastReceiver action : " + action);
			if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
				if (ejectHandled)
					return;
				Log.v(TAG, "BroadcastReceiver sdcard ejected/mounted");
				// Clears the lists only after loadHandler has delivered a load; while still in
				// INITIALIZE there is nothing shown to clear.
				if (loadState == APPSTATE_FIRST_START) {
					uninitialize();
				}
				ejectHandled = true;

			} else if (action.equals(Intent.ACTION_MEDIA_SCANNER_STARTED)) {
				Log.v(TAG, "BroadcastReceiver start scan media");
			} else if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
				if (!checkStorage())
					return;
				if (loadState == APPSTATE_QUIT)
					return;
				Log.v(TAG, "BroadcastReceiver stop scan media");
				// INITIALIZE means no load has delivered data yet, so a loader thread is started.
				// Once in FIRST_START, the reload runs synchronously on the main thread through
				// refreshList(true).
				if (loadState == APPSTATE_INITIALIZE) {
					showDialog(DIALOG_LOAD_STORAGE);
					createLoadThread().start();
				} else {
					removeDialog(DIALOG_SCAN_MEDIA);
					refreshList(true);
				}
				ejectHandled = false;
				scanFinished = true;
				return;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_play_list_activity);

		initViews();
	
		// A loader starts only when storage is mounted. Otherwise checkStorage shows the no-card
		// icon and a toast, and the first load waits for a scanner-finished broadcast.
		if (checkStorage()) {
			loadThread = createLoadThread();
			loadThread.start();
		}


		//初始化数据库表
		DatabaseHelper  databasehelper = new DatabaseHelper( getApplicationContext(), AppConstants.DB_NAME);
		// The helper is closed right after the database is opened; CacheDao then works with the
		// same database name.
		databasehelper.getWritableDatabase(); 
		databasehelper.close();
		videoDao = new CacheDao(getApplicationContext(), AppConstants.DB_NAME);

		// Runs after initViews, because the buttons it wires up are looked up there.
		setupListeners();

	}

	public void setupListeners(){

		// Logs an analytics event, spins the button and, when storage is mounted, replaces
		// loadThread with a new loader. loadVideoData is synchronized, so two loaders fill the
		// lists one after the other.
		refreshButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Map<String, String> map = new HashMap<String, String>();
				map.put(AppConstants.LABEL_LOCAL_REFRESH, AppConstants.LABEL_LOCAL_REFRESH);
				MobclickAgent.onEvent(getApplicationContext(), AppConstants.EVENT_LOCAL_VIDEO, map);


				Animation rotateAnimation;
				rotateAnimation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.anim_round_rotate);

				rotateAnimation.setInterpolator(new LinearInterpolator());

				if(rotateAnimation!=null)
					refreshButton.startAnimation(rotateAnimation);

				if (checkStorage()) {
					loadThread = createLoadThread();
					loadThread.start();
				}
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// The sort choice comes back through onActivityResult as the check_str extra.
		sortButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), RightTopDialogActivity.class);
				startActivityForResult(intent, 0);

			}
		});


	}

	/**
	 * With reload true, the query runs again on the calling thread. In every case the adapter is
	 * rebuilt for whichever list is current; a null currentList rebuilds nothing.
	 */
	public void refreshList(boolean reload) {
		if (reload)
			loadVideoData();
		if (this.currentList == normalItems)
			switchList(ListEnum.NormalVideo);
		else if (this.currentList == cameraItems)
			switchList(ListEnum.CameraVideo);
	}

	/**
	 * Compares against the number of queried rows, so rows dropped for an "error" size still count
	 * as present. A null videoList leaves the view as it is.
	 */
	public void updateEmptyState() {
		if (null != videoList) {
			setEmptyViewVisible(0 == videoList.getCount());
		}
	}

	public void setEmptyViewVisible(boolean bvisible) {
		if (bvisible) {
			emptyView.setText(getEmptyText());
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setText(getEmptyText());
			emptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs on the loader thread from run() and on the main thread from refreshList(true), one
	 * call at a time. The three lists are cleared first, so a partial load leaves them partly
	 * filled.
	 */
	public synchronized void loadVideoData() {
		Log.v(TAG, "getVideoData()");
		allItems.clear();
		normalItems.clear();
		cameraItems.clear();

		// Passes dateType 1 after a "times" sort choice and 3 otherwise.
		if (checkStr.equals("times"))
			videoList = queryVideoList(1);
		else
			videoList = queryVideoList(3);
		if (null != videoList) {

			int totalNum = videoList.getCount();
			for (int position = 0; position < totalNum; ++position) {
				VideoInfo info = videoList.getVideo(position);
				VideoEntry item = new VideoEntry();
				item.videoInfo = info;
				item.title = info.getTitle();		
				item.durationText=getString(R.string.duration_tag) +" "+  info.getDuration();


				item.mediaStatus = info.getSize();
				item.path = info.getPath();
				item.videoId=info.getId();

				long folderId = info.getBucketId();
				// An entry whose size text is "error" is left out of all three lists.
				if (!item.mediaStatus.equals("error")) {
					// Compares the hash code of the lowercased camera folder path with the entry's
					// bucket id. Only entries whose bucket id equals that hash go to cameraItems;
					// the rest go to normalItems.
					if (Utils2.hashKey("/mnt/sdcard/Camera/Videos") == folderId) {
						item.folderId = info.getFolderId();
						cameraItems.add(item);
					}
					else
						normalItems.add(item);
					allItems.add(item);
				}
				// Posts one refresh per row so the empty view follows the load. The handler runs
				// updateEmptyState on the main thread, so the loader thread never touches views
				// itself.
				refreshHandler.sendEmptyMessage(1);
				Log.v(TAG, "LoadDataThread  totalNum : " + totalNum);
			}
			refreshHandler.sendEmptyMessage(1);
		}
	}

	/**
	 * Created on the main thread together with the activity, so message 1 sent from any thread
	 * updates the empty view there; any other message code is ignored.
	 */
	private Handler refreshHandler = new Handler() { 
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
			case 1:
				Log.d(TAG, "handleMessage()===============receive REFRESH message+++++++++++");
				updateEmptyState();
				break;
			}
		}

	};

	public String getEmptyText() {
		Resources res = getResources();
		String text = null;
		text = res.getString(R.string.no_vide_file);

		return text;
	}


	/**
	 * Shows the scan dialog only while the scanner query reports the external volume and no
	 * scanner-finished broadcast has arrived; that broadcast later removes the dialog.
	 */
	public void promptMediaScan() {
		if (Utils2.isExternalVolumeReady(getContentResolver()) && !scanFinished) {
			showDialog(DIALOG_SCAN_MEDIA);
		}
	}

	
	CacheDao videoDao;	
	/**
	 * Rebuilds mediaItems from currentList in the same order, so one position indexes both lists.
	 * The video id is stored in the item's position field and the size text in its duration field,
	 * and playVideo reads them back from those same fields.
	 */
	private void buildMediaItems() {

		if (null != mediaItems) 
			mediaItems.clear();
		mediaItems = new ArrayList<LocalMediaItem>();
		LocalMediaItem item;
		for (int i = 0; i < currentList.size(); i++) {
			item = new LocalMediaItem();
			item.setTitle(currentList.get(i).title); 
			item.setPath(currentList.get(i).path);
			item.setThumbnail(currentList.get(i).durationText); //获取影片时间
			item.setDuration(currentList.get(i).mediaStatus);  //获取影片大小
			item.setPosition(currentList.get(i).videoId);
			Log.e("video_id-set-", ":" +currentList.get(i).videoId);
			Log.e("------------------", "---------------------\n");
			mediaItems.add(item);
			
	
		}
	}
	private ArrayList<LocalMediaItem> mediaItems;

	/**
	 * A missing file leads to the delete prompt instead of playback. Setting SCROLL_MOVING makes
	 * the loader drop into its idle state while the player is in front. After the player starts,
	 * the video id as text and its size text are inserted through CacheDao.
	 */
	private void playVideo(int position) {
		if (isBusy)
			return;
		if (!Utils2.fileExists(currentList.get(position).path)) {
			confirmDeleteMissing(position);
			return;
		}
		scrollState = SCROLL_MOVING;
		buildMediaItems();
		Intent intent = new Intent();
		intent.setClass(this, LocalVideoPlayActivity.class);
		// The player receives a file URI built from the entry's path.
		intent.putExtra("uri", "file://" +  mediaItems.get(position).getPath());
	
		startActivity(intent);
		
		String  video_Title =mediaItems.get(position).getTitle();
		String  getVedia_size =mediaItems.get(position).getDuration();
		int	  getVedia_id =mediaItems.get(position).getPosition();
		
		
		
		Log.e("video_Title-------", ":" + video_Title);
		Log.e("video_getVedia_size--", ":" + getVedia_size);
		Log.e("video_getVedia_id--", ":" + getVedia_id);
		Log.e("------------------", "---------------------\n");
		
		
		String idText =  getVedia_id + "";
		Log.e("--video_--------添加到数据库", "影片ID:" + idText + " -----影片大小：" + getVedia_size + "::::::影片名称："+ video_Title  );
		videoDao.insert(idText, getVedia_size);
		
	}

	/**
	 * Sets the state to INITIALIZE, finds the views, sets the default caller and registers the
	 * media receiver. It must run before setupListeners and before any loader starts, because both
	 * use what is set here.
	 */
	private void initViews() {
		Log.e(TAG, "VideoPlayerActivity  initialize");
		loadState = APPSTATE_INITIALIZE;
		callerStr = callerVideoPlayer;
		isBusy = false;
		scanFinished = false;
		backButton = (LinearLayout) findViewById(R.id.loaclVideoBack);
		sortButton = (ImageView) findViewById(R.id.local_paixus);
		refreshButton = (ImageView) findViewById(R.id.local_shuaxins);
		
		emptyView = (TextView) findViewById(R.id.playListView);
		listView = (ListView) findViewById(R.id.list);
		noCardIcon= (ImageView) findViewById(R.id.icon_nocard);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		listView.setOnScrollListener(this);
		display = this.getWindow().getWindowManager().getDefaultDisplay();
		// Without a Caller extra the activity acts as the video player caller.
		String caller = this.getIntent().getStringExtra(LocalPlayListsActivity.caller);
		if (null != caller)
			callerStr = caller;

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_EJECT);
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
		filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		// Media mount and scanner broadcasts carry file URIs, so the filter needs the file scheme
		// to match them.
		filter.addDataScheme("file");
		registerReceiver(mediaReceiver, filter);
		thumbCache.clear();
		// Used as the placeholder image until a real thumbnail loads.
		defaultThumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
	}

	/**
	 * Checks run in this order: the file must exist, an unchanged name closes the dialog silently,
	 * then a blank name, more than 80 characters, a name videoList already reports as taken, and
	 * forbidden characters such as a leading dot, path separators, quotes and control characters.
	 * The rename runs only while the entry's path still matches its VideoInfo path. On success the
	 * title and path are updated in place and the adapter is rebuilt without a new query.
	 */
	private void showRenameDialog(final int position) {
		LayoutInflater inflater = LayoutInflater.from(LocalPlayListsActivity.this);
		View view = inflater.inflate(R.layout.local_rename_alert_dialog, null);
		renameEdit = (EditText) view.findViewById(R.id.renameEdit);

		renameEdit.setText(currentList.get(position).title);
		renameEdit.setSelectAllOnFocus(true);
		currentList.get(position).videoInfo.getPath();

		Log.v(TAG, "showRenameDialog pos : " + position + " path :"+ currentList.get(position).videoInfo.getPath());
		DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String modName = renameEdit.getText().toString();
				VideoEntry st = currentList.get(position);
				Log.i(TAG, "showRenameDialog => oldname modname :  " + st.title+ " " + modName);
				if (!Utils2.fileExists(st.path)) {
					Utils2.showMessageDialog(LocalPlayListsActivity.this,R.string.file_notexist);
					return;
				}
				if (st.title.equals(modName))
					return;
				if (modName == null || modName.length() == 0
						|| modName.trim().length() == 0) {
					Utils2.showMessageDialog(LocalPlayListsActivity.this,
							R.string.fail_renameempty);
					return;

				} else {
					if (!Utils2.isNameShortEnough(modName)) {
						Utils2.showMessageDialog(LocalPlayListsActivity.this,
								R.string.fail_renametoolong);
						return;
					}
					if (videoList.nameExists(st.videoInfo, modName)) {
						Utils2.showMessageDialog(LocalPlayListsActivity.this,
								R.string.fail_renameexist);

						return;
					}
					if (modName.startsWith(".")
							|| modName.contains("/")
							|| modName.contains("\\")
							|| modName.contains(":")
							|| modName.contains("?")
							|| modName.contains("？")
							|| modName.contains("<")
							|| modName.contains(">")
							|| modName.contains("\"")
							|| modName.contains("\t")
							|| modName.contains("|")
							|| modName.contains("*")
							|| modName.contains("\n")
							|| modName.contains("\r")
							|| modName.contains("'")) {

						Utils2.showMessageDialog(LocalPlayListsActivity.this,
								R.string.fail_renamefile);
						return;
					}

				}

				if (st.path.equals(st.videoInfo.getPath())) {
					if (videoList.renameVideo(LocalPlayListsActivity.this, st.videoInfo, modName)) {
						st.title = modName;
						st.path = Utils2.replaceBaseName(st.path, modName);
						refreshList(false);

					} else {
						Utils2.showMessageDialog(LocalPlayListsActivity.this,
								R.string.fail_renamefile);

					}
				} else {
					Utils2.showMessageDialog(LocalPlayListsActivity.this,
							R.string.fail_renamefile);

				}
			}
		};
		AlertDialog renameDialog = new AlertDialog.Builder(LocalPlayListsActivity.this).create();
		renameDialog.setView(view);
		renameDialog.setTitle(R.string.rename_dialog);
		renameDialog.setButton(getString(R.string.button_ok), confirmListener);
		renameDialog.setButton2(getString(R.string.button_cancel),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dialog = renameDialog;
		renameDialog.show();
		refreshHandler.sendEmptyMessage(1);
	}

	/**
	 * Each call returns a new, unstarted thread with its own state. run loads the data, posts to
	 * loadHandler, takes a snapshot of allItems and then runs a two-state loop: STOP loads
	 * thumbnails for the visible rows and IDLE waits. Either state returns STATE_TERMINATE once
	 * quitRequested is set.
	 */
	private Thread createLoadThread() {
		return new Thread(new Runnable() {
			private int maxPos;
			private int index;
			private int state;
			private Object[] holders;

			// maxPos is the number of entries loaded and index starts at 0, so with no entries
			// onIdle ends the thread on its first check.
			private void initLoad() {
				scrollState = SCROLL_NONE;
				state = STATE_STOP;
				holders = allItems.toArray();
				maxPos = holders.length;
				index = 0;
				Log.v("LoadDataThread", "maxPos : " + maxPos);

			}

			// Loads only holders that still show the default image and whose thumbnail state is
			// not -1. State 1 after loading means a real thumbnail arrived, so the adapter is
			// asked to redraw that row and the holder stops being retried. Any other state keeps
			// the default flag, and the next pass tries again.
			private void loadBlock(LocalMediaAdapter.BlockViewHolder holder) {
				if (null == holder)
					return;
				if (holder.usesDefault && null != holder.item && -1 != holder.item.videoInfo.getThumbnailState()) {
					holder.thumbnail = holder.item.videoInfo.loadThumbnail(//
							false, //
							thumbCache,//
							defaultThumb);

					if (1 == holder.item.videoInfo.getThumbnailState()) {
						listAdapter.scheduleUpdate(holder);
						holder.usesDefault = false;

					} else {
						holder.usesDefault = true;
					}
				}

			}

			// Each state method returns the next state, and the loop runs until one of them
			// returns STATE_TERMINATE.
			private void runStates() {
				while (state != STATE_TERMINATE) {
					switch (state) {
					case STATE_STOP:
						state = onStop();
						break;
					case STATE_IDLE:
						state = onIdle();
						break;
					default:
						break;
					}

				}
				Log.v("LoadDataThread", "STATE_TERMINATE!!!");
			}

			// Polls every 600 ms. A scroll stop, which switchList also signals, is consumed here
			// and sends the loop back to STOP so the newly visible rows get thumbnails.
			private int onIdle() {
				Log.v(TAG, "createLoadingThread : onIdle");
				while (!quitRequested) {
					if (index == maxPos)
						return STATE_TERMINATE;
					if (scrollState == SCROLL_STOPPED) {
						scrollState = SCROLL_NONE;
						return STATE_STOP;
					}
					Utils2.sleepMillis(600);

				}
				return STATE_TERMINATE;
			}

			// Waits in 150 ms steps while currentList or the list view is missing, or while no row
			// is laid out yet, and goes idle on an empty list. It walks the adapter's sorted
			// holders with a 50 ms pause per row. It leaves for IDLE as soon as a scroll starts
			// and starts over on a new stop.
			private int onStop() {
				if (quitRequested)
					return STATE_TERMINATE;
				if (null == currentList ||null == listView) {
					Utils2.sleepMillis(150);
					return STATE_STOP;
				}
				if (currentList.isEmpty())
					return STATE_IDLE;
				if (-1 == listView.getLastVisiblePosition()) {
					Utils2.sleepMillis(150);
					return STATE_STOP;
				}
				Log.v(TAG, "createLoadingThread : onStop");
				Object[] snapshot = listAdapter.getSortedHolders();
				int maxVisiblePos = snapshot.length;
				for (int ii = 0; ii < maxVisiblePos; ++ii) {
					if (scrollState == SCROLL_MOVING)
						return STATE_IDLE;
					if (scrollState == SCROLL_STOPPED) {
						scrollState = SCROLL_NONE;
						return STATE_STOP;
					}
					LocalMediaAdapter.BlockViewHolder holder = (LocalMediaAdapter.BlockViewHolder) snapshot[ii];
					loadBlock(holder);
					Utils2.sleepMillis(50);

				}
				// After a 300 ms pause, a higher holder count means rows were added during the
				// pass, so the pass runs again. For example, 8 holders loaded with 10 now present
				// gives STATE_STOP.
				Utils2.sleepMillis(300);
				if (maxVisiblePos < listAdapter.getSortedHolders().length)
					return STATE_STOP;
				// A scroll change that arrived after the loop is cleared and triggers another
				// pass; only a list left untouched goes idle.
				if(scrollState == SCROLL_NONE)
					return STATE_IDLE;
				scrollState = SCROLL_NONE;
				return STATE_STOP;

			}

			public void run() {
				Log.v(TAG, "LoadDataThread  run");

				// onDestroy is the only place that sets this flag again.
				quitRequested = false;
				loadVideoData();
				// loadHandler sets currentList on the main thread; until then onStop keeps waiting
				// in 150 ms steps.
				loadHandler.sendMessage(loadHandler.obtainMessage());
				initLoad();
				runStates();

			}

		});
	}

	/**
	 * Runs on the main thread once the loader has the data, and rebuilds the adapter for the list
	 * the caller asks for.
	 */
	private Handler loadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.v(TAG, "LoadDataThread  handleMessage APPSTATE_FIRST_START");
			// FIRST_START makes later scanner-finished broadcasts reload in place and lets an
			// eject clear the lists.
			loadState = APPSTATE_FIRST_START;
			// A CAMERA caller sees the camera list first; every other caller sees the normal list.
			if (callerStr.equals(callerCamera))
				currentList = cameraItems;
			else
				currentList = normalItems;
			refreshList(false);
			removeDialog(DIALOG_LOAD_STORAGE);	  
			promptMediaScan();
		}
	};

	private void showCallerMenu(final int position) {
		String title = currentList.get(position).title;
		actionDialog = new AlertDialog.Builder(LocalPlayListsActivity.this).setTitle(title)
				.setItems(R.array.items_for_externalCaller,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								switch (which) {

								case OPEN_MENU:
									playVideo(position);
									break;
								case ADD_MENU:
									confirmAddVideo(position);
									break;
								}

							}
						}).create();
		dialog=actionDialog;
		dialog.show();
		refreshHandler.sendEmptyMessage(1);
	}

	@Override
	public LayoutInflater getLayoutInflater() {
		Window window = this.getWindow();
		return window.getLayoutInflater();
	}
	/**
	 * Confirming sets RESULT_OK with the entry's MediaStore external video content URI. The
	 * activity is not finished here, so the caller receives that result when this activity ends.
	 */
	private void confirmAddVideo(final int position) {
		if (!Utils2.fileExists(currentList.get(position).path)) {
			Utils2.showMessageDialog(this, R.string.file_notexist);
			return;
		}
		dialog = new AlertDialog.Builder(LocalPlayListsActivity.this).setMessage(
				getString(R.string.confirm_addvideo)).setPositiveButton(
						R.string.button_ok, new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {

								Intent i = new Intent();

								i.setData(ContentUris
										.withAppendedId(
												MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
												currentList.get(position).videoInfo.getId()));

								setResult(RESULT_OK, i);

							}
						}).setNegativeButton(R.string.button_cancel,
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
		refreshHandler.sendEmptyMessage(1);

	}

	/**
	 * Any returned intent is handled whatever the request code. Unless check_str is the literal
	 * text "null", it becomes the static sort key and a new loader reloads with it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		if (data == null) return;
		Bundle bundle = data.getExtras();
		String check_str = bundle.getString("check_str");
		if(!check_str.equals("null")){
			checkStr = check_str;
			if (checkStorage()) {
				loadThread = createLoadThread();
				loadThread.start();
			}
		}
	}

	/**
	 * Menu indexes: 0 plays, 1 renames, 2 deletes. actionDialog is rebuilt only while currentList
	 * is one of the two entry lists.
	 */
	private void showVideoMenu(final int position) {
		String title = currentList.get(position).title;
		if (currentList == normalItems || currentList == cameraItems)
			actionDialog = new AlertDialog.Builder(LocalPlayListsActivity.this).setTitle(title)
			.setItems(R.array.items_for_allVideo,
					new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case OPEN_MENU:
						playVideo(position);
						break;
					case 1:
						showRenameDialog(position);
						break;
					case 2:
						confirmDelete(position);
						break;

					}
				}
			}).create();

		dialog=actionDialog;
		dialog.show();
		refreshHandler.sendEmptyMessage(1);

	}

	/**
	 * Saves the first visible row of the outgoing list, which is the same list during a refresh,
	 * and restores the stored row of the incoming one. Refreshing while scrolled to row 12 saves
	 * 12 and restores 12. A new adapter is built every time, and SCROLL_STOPPED then tells the
	 * loader to run a thumbnail pass for the new rows.
	 */
	private void switchList(ListEnum which) {
		int scrollPos = listView.getFirstVisiblePosition();
		if (currentList == normalItems)
			positions.normalScrollPos = scrollPos;
		else if (currentList == cameraItems)
			positions.cameraScrollPos = scrollPos;

		if (which.equals(ListEnum.NormalVideo)) {
			currentList = normalItems;
			scrollPos = positions.normalScrollPos;
		} else if (which.equals(ListEnum.CameraVideo)) {
			currentList = cameraItems;
			scrollPos = positions.cameraScrollPos;
		}

		if (null != listAdapter) {
			listAdapter.refresh();
		}
		listAdapter = new LocalMediaAdapter(this);
		listAdapter.setCache(thumbCache, defaultThumb);
		listAdapter.setItems(currentList);
		listView.setAdapter(listAdapter);
		listView.setSelection(scrollPos);
		scrollState = SCROLL_STOPPED;
	}

	private enum ListEnum {
		NormalVideo, CameraVideo
	}

	private boolean checkStorage() {
		String status = Environment.getExternalStorageState();
		Log.v(TAG, "status : " + status + status.equals("removed"));

		if (status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		if (noCardIcon != null) {
			noCardIcon.setVisibility(View.VISIBLE);
		}

		// Unmounted, shared and removed states each get their own message; every other non-mounted
		// state is reported as no card inserted.
		int resId = -1;
		if (status.equals(Environment.MEDIA_UNMOUNTED)) {
			resId = R.string.sd_unmounted;
		} else if (status.equals(Environment.MEDIA_SHARED)) {
			resId = R.string.sd_shared;
		} else if (status.equals(Environment.MEDIA_REMOVED)) {
			resId = R.string.sd_removed;
		} else {
			resId = R.string.sd_noinsert;
		}
		Toast.makeText(this, getString(resId), Toast.LENGTH_LONG).show();
		return false;
	}

	private VideoList queryVideoList(int dateType) {
		// Clears the field before the new query; loadVideoData assigns the result.
		videoList = null;
		return MediaQueryManager.getInstance().createQuery(this,
				getContentResolver(), 4, 1, dateType);
	}

	public static class Utils2 {
		public static boolean isUnsupported() {
			return false;
		}

		/**
		 * Returns true only when the scanner query yields exactly one row whose volume column is
		 * "external". A null cursor, including one from an unsupported query, gives false.
		 */
		public static boolean isExternalVolumeReady(ContentResolver resolver) {
			Uri uri = MediaStore.getMediaScannerUri();
			String[] projection = { "volume" };
			Cursor cursor = Utils2.querySafely(resolver, uri, projection, null, null, null);
			boolean bready = false;
			if (null != cursor) {
				if (cursor.getCount() == 1) {
					cursor.moveToFirst();
					bready = "external".equals(cursor
							.getString(0));
				}
				cursor.close();
			}
			return bready;
		}

		/**
		 * A name of exactly 80 characters is accepted; 81 is rejected.
		 */
		public static boolean isNameShortEnough(String name) {
			if (name.length() > 80)
				return false;
			return true;
		}

		/**
		 * Lowercases first, so paths that differ only in case give the same key.
		 */
		public static long hashKey(String key) {
			return key.toLowerCase().hashCode();
		}

		public static boolean fileExists(String path) {
			File file = new File(path);
			return file.exists();
		}

		public static AlertDialog showMessageDialog(Context context, int msgID) {

			return new AlertDialog.Builder(context)
			.setMessage(context.getString(msgID))
			.setNeutralButton(R.string.button_ok, null).show();
		}

		public static Cursor querySafely(final ContentResolver resolver,
				final Uri uri, final String[] projection,
				final String selection, final String[] selectionArgs,
				final String sortOrder) {
			// A null resolver or an UnsupportedOperationException gives null; any other exception
			// still reaches the caller.
			if (null == resolver)
				return null;
			try {
				return resolver.query(uri, projection, selection,
						selectionArgs, sortOrder);
			} catch (UnsupportedOperationException e) {
				return null;
			}
		}

		/**
		 * Counts characters below 128 as one unit and all others as two, and cuts once the total
		 * passes maskCount or reaches it before the last character. With maskCount 4, "abcdef"
		 * reaches 4 at its fourth character and becomes "abcd...", while "abcd" reaches 4 on its
		 * last character and is returned unchanged. Two non-ASCII characters already make 4, so a
		 * longer string of them keeps two and gets "...".
		 */
		public static String ellipsize(String str, int maskCount) {


			char[] mychar = str.toCharArray(); 
			int count = 0; 
			int bitcount=0;

			for (int i = 0; i < mychar.length; i++) {

				count++; 
				if (mychar[i] / 128 == 0) 
					bitcount+=1; 
				else 
					bitcount+=2; 

				if (bitcount>maskCount||(bitcount==maskCount&&i!=mychar.length-1)) { 
					str = str.substring(0, count) + "..."; 
					break; 
				} 

			} 

			return str;

		}

		/**
		 * Keeps the directory and the text from the last dot onward. Example: "/sdcard/a/old.mp4"
		 * with "new" gives "/sdcard/a/new.mp4". A path with no dot after position 0, or none after
		 * its last slash, gets no extension.
		 */
		public static String replaceBaseName(String oldPath, String newName) {
			String filePath = "";
			int sLash = oldPath.lastIndexOf('/');
			// When nothing follows the last slash, the directory is dropped: "/a/" with "x" gives
			// just "x".
			if (sLash >= 0) {
				sLash += 1;
				if (sLash < oldPath.length())
					filePath = oldPath.substring(0, sLash);
			}
			filePath += newName;
			int dotPos = oldPath.lastIndexOf('.');
			if (dotPos > 0 && dotPos > oldPath.lastIndexOf('/'))
				filePath += oldPath.substring(dotPos, oldPath.length());

			return filePath;
		}
		/**
		 * An interrupt ends the sleep early and is discarded, so callers simply continue.
		 */
		public static void sleepMillis(int delay) {
			try {
				Thread.sleep(delay);
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.v(TAG, "onRestart()");

	}

	@Override
	protected void onResume() {
		super.onResume();
		resumeCount = 0;
		// Each resume updates the empty view, for example after returning from the player.
		refreshHandler.sendEmptyMessage(1);

	}

	int resumeCount = 0;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		Log.v(TAG, "onSaveInstanceState()");
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.v(TAG, "onStop()");
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	/**
	 * Maps the list's scroll states onto scrollState: idle becomes SCROLL_STOPPED, and touch
	 * scrolling or flinging becomes SCROLL_MOVING. The loader reacts on its next check.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		switch (scrollState) {
		case SCROLL_STATE_IDLE:
			this.scrollState = SCROLL_STOPPED;
			break;
		case SCROLL_STATE_TOUCH_SCROLL:
		case SCROLL_STATE_FLING:
			this.scrollState = SCROLL_MOVING;
			break;
		}
	}

	/**
	 * Runs on eject after the first load. It closes the query, dismisses any open dialog, resets
	 * the scroll positions and empties every list, then rebuilds the adapter over the empty
	 * current list.
	 */
	private void uninitialize() {
		Log.v(TAG, "uninitialize");
		Toast.makeText(this, getString(R.string.sd_shared),
				Toast.LENGTH_LONG).show();

		if (null != videoList)
			videoList.close();
		if (null != dialog && dialog.isShowing())
			dialog.dismiss();

		positions.cameraScrollPos = 0;
		positions.normalScrollPos = 0;
		videoList = null;
		allItems.clear();
		normalItems.clear();
		cameraItems.clear();

		if (null != mediaItems)
			mediaItems.clear();
		if (null != currentItem) {
			currentItem.videoInfo = null;
			currentItem.thumbLoaded = false;
			currentItem.thumbIndex = 0;

		}
		refreshList(false);

	}

	/**
	 * Debounced by clickInterval, for example, a tap at 1000 ms accepts, one at 1500 ms is ignored
	 * and leaves lastClickTime at 1000, and one at 1850 ms is accepted. Callers other than the
	 * four known ones get no action.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
		long now = System.currentTimeMillis();
		if (now - lastClickTime < clickInterval)
			return;
		lastClickTime = now;
		Log.v(TAG, "onItemClick position  = " + position);
		if (callerStr.equals(callerVideoPlayer)
				|| callerStr.equals(callerCamera))
			playVideo(position);
		else if (callerStr.equals(callerMms)
				|| callerStr.equals(callerWatchMsg))
			showCallerMenu(position); //点击显示菜单

	}

	/**
	 * Always consumes the long press, even when it is debounced. Only the video player and camera
	 * callers get the menu.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long l) {
		Log.v(TAG, "onItemLongClick position =" + position);
		long now = System.currentTimeMillis();
		if (now - lastLongClickTime < clickInterval)
			return true;
		lastLongClickTime = now;
		if (callerStr.equals(callerVideoPlayer)
				|| callerStr.equals(callerCamera))
			showVideoMenu(position);
		refreshHandler.sendEmptyMessage(1);
		return true;
	}

	/**
	 * Offered when a tapped file no longer exists; the dialog has only a confirm button. Deleting
	 * runs only while the entry's path still matches its VideoInfo path, and any other outcome
	 * shows a failure message.
	 */
	private void confirmDeleteMissing(final int position) {
		Log.v(TAG, "deleteVideo  :   " + position);
		dialog = new AlertDialog.Builder(LocalPlayListsActivity.this).setMessage(
				getString(R.string.confirm_deletefile_isnofile)).setPositiveButton(
						R.string.button_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								VideoEntry entry = currentList.get(position);
								VideoInfo info = entry.videoInfo;
								if (entry.path.equals(info.getPath())) {
									if (videoList.deleteVideo(info)) {
										// The allItems slot becomes null rather than being
										// removed, so allItems keeps its length; the entry leaves
										// currentList and the adapter is rebuilt.
										allItems.set(allItems.indexOf(entry), null);
										currentList.remove(entry);
										refreshList(false);

										refreshHandler.sendEmptyMessage(1);
										return;
									}

								}

								Utils2.showMessageDialog(LocalPlayListsActivity.this,
										R.string.fail_deletefile);
							}
						}).show();
		refreshHandler.sendEmptyMessage(1);


	}

	/**
	 * Same deletion rules as confirmDeleteMissing, but with a cancel button and no extra
	 * empty-view refresh after a success.
	 */
	private void confirmDelete(final int position) {
		Log.v(TAG, "deleteVideo  :   " + position);
		dialog = new AlertDialog.Builder(LocalPlayListsActivity.this).setMessage(
				getString(R.string.confirm_deletefile)).setPositiveButton(
						R.string.button_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								VideoEntry entry = currentList.get(position);
								VideoInfo info = entry.videoInfo;
								if (entry.path.equals(info.getPath())) {
									if (videoList.deleteVideo(info)) {
										allItems.set(allItems.indexOf(entry), null);
										currentList.remove(entry);
										refreshList(false);
										return;
									}

								}

								Utils2.showMessageDialog(LocalPlayListsActivity.this,
										R.string.fail_deletefile);
							}
						}).setNegativeButton(R.string.button_cancel,
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
		refreshHandler.sendEmptyMessage(1);


	}

	/**
	 * quitRequested ends the loader's state loop, and QUIT makes any broadcast still delivered
	 * return at once. The receiver is unregistered and nulled so it is never unregistered twice.
	 */
	@Override
	protected void onDestroy() {
		Log.v(TAG, "call onDestroy");
		quitRequested = true;
		loadState = APPSTATE_QUIT;
		if(null!=listAdapter)
			listAdapter.refresh();
		if (null != mediaReceiver) {
			unregisterReceiver(mediaReceiver);
			mediaReceiver = null;
		}
		
		if (null != videoList)
			videoList.close();
		// Recycles each cached thumbnail that is not already recycled, then empties the cache.
		Enumeration<Bitmap> bitmaps = thumbCache.elements();
		while (bitmaps.hasMoreElements()) {
			Bitmap bmp = bitmaps.nextElement();
			if (!bmp.isRecycled())
				bmp.recycle();
		}
		thumbCache.clear();
		if (null != loadThread) {
		}
		super.onDestroy();


	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity directly and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * One row of the lists. It keeps its VideoInfo for rename and delete, and copies of the title,
	 * path, duration text and size text for display and for building player items.
	 */
	public class VideoEntry {
		public boolean thumbLoaded = false;
		public int thumbIndex = 0;
		public int videoId;
		public String path;

		public VideoInfo videoInfo;
		public String title;
		public String durationText;
		/**
		 * Set only for camera entries; it stays 0 for normal ones.
		 */
		public long folderId = 0;
		/**
		 * Size text from VideoInfo.getSize; the value "error" keeps an entry out of every list.
		 */
		public String mediaStatus;
	}
}
