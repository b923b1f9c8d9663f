/*
 * Lists videos from the device media store that also have a matching entry in the play-history
 * table. onAttach keeps the activity, and onCreate opens the database, builds historyDao and
 * registers ClearBroadCast. initView then starts a Search_photo thread. That thread walks
 * MediaStore videos and keeps those whose id exists in history with the same size text, looks up a
 * thumbnail for each, and posts each entry to the main thread. It then sends message 1, which
 * shows the list or the empty view. A long press deletes a history row and rescans; returning from
 * the local playlist with "history_ref" "ref" rescans too. A one-time guide is shown on the first
 * view creation.
 */
package com.belrovia.media.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blog.www.guideview.c;
import com.blog.www.guideview.d;
import com.belrovia.media.constants.AppConstants;
import com.belrovia.media.activity.SettingActivity;
import com.belrovia.media.adapters.VideodetailListviewAdapter;
import com.belrovia.media.launcher.ActivityLauncher;
import com.belrovia.media.db.CacheDao;
import com.belrovia.media.db.DatabaseHelper;
import com.belrovia.media.local.LocalPlayListsActivity;
import com.belrovia.media.utils.Cache;
import com.belrovia.media.utils.PreferencesUtils;
import com.belrovia.media.utils.VideoBitmapEntity;
import com.belrovia.media.utils.VideoTimeChange;
import com.belrovia.media.utils.guide_ls.VpnComponent1;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.demo.R;

public class VpnFragment extends BaseFragment {
	private String name = "VpnFragment";
	/**
	 * onAttach runs before onCreate, so this is already set when onCreate registers the receiver
	 * with it.
	 */
	private Activity mContext;
	TextView vpn_setting;
	RelativeLayout Local_video;
	LinearLayout LL_lst,history_null,loaclVideoBack;
	private ListView record_local_ls;
	/**
	 * Rebuilt each time message 1 arrives with a non-empty list; it wraps bit itself, so changes
	 * to bit appear after notifyDataSetChanged.
	 */
	private VideodetailListviewAdapter adapter;
	private ClearBroadCast clearBroadCast;
	/**
	 * Shared between the scan thread and the UI; the thread only adds to it through mHandler
	 * posts, and clearing happens on the main thread.
	 */
	private List<VideoBitmapEntity> bit = new ArrayList<>();
	String type = "";
	/**
	 * Created in onCreate; the scan thread and the long-press delete both use it, so it must be
	 * set before initView starts a scan.
	 */
	CacheDao historyDao;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vpn, container, false);
		initView(view);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);
		// The flag is saved before the guide is shown, so the guide appears once even if the user
		// leaves during it.
		if (!PreferencesUtils.getBoolean(getActivity(), "vpn_true")) {
			PreferencesUtils.putBoolean(getActivity(), "vpn_true", true);
			// The guide waits for the next layout pass of the window so Local_video has a size.
			// The listener removes itself first, so it fires only once.
			ViewTreeObserver vto = getActivity().getWindow().getDecorView().getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// API 16 renamed the removal method; older releases only have the deprecated
					// removeGlobalOnLayoutListener.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
					} else {
						getActivity().getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
					showGuideView();
				}
			});

		}
	}

	/**
	 * Built during field setup, so it binds to the looper of the thread that creates the fragment,
	 * normally the main thread; posts and message 1 therefore run there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler=new Handler(){
				    @Override
				    @SuppressLint("ShowToast")
				    public void handleMessage(Message msg) {
				        if(msg.what==1){
				            if(bit!=null){
							// An empty result hides the list and shows history_null instead.
							if(bit.size()!=0){
							history_null.setVisibility(View.GONE);
							LL_lst.setVisibility(View.VISIBLE);
								adapter = new VideodetailListviewAdapter(getActivity(), bit);
							record_local_ls.setAdapter(adapter);
							record_local_ls.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View itemView, int position, long rowId) {
									if (bit.size() != 0) {
										// Plays the file path from the media store as a file URI,
										// always with the video/mp4 type.
										Intent intent = new Intent(Intent.ACTION_VIEW);
										intent.setDataAndType(
												Uri.parse("file://" + bit.get(position).getUri()),
												"video/mp4");
										startActivity(intent);
									}
								}
							});
							record_local_ls.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

								@Override
								public boolean onItemLongClick(
										AdapterView<?> parent, View itemView,
										int position, long rowId) {
									// The media store id as a string, the same form the scan
									// passes to historyDao.exists, so the delete matches the row
									// that made this item appear.
									final String get_id = bit.get(position).getId()+"";
									new AlertDialog.Builder(getActivity())
											.setIcon(R.drawable.serch_icons2)
											.setTitle("删除历史")
											.setMessage("你确定要删除该播放历史吗？")
											.setPositiveButton("确定",
													new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog,
																int which) {
															historyDao.deleteByName(get_id);

															// Clears the shown list before the new scan, because
															// the scan only adds entries.
															cleanlist();
															new Search_photo().start();
															Toast.makeText(getActivity(),
																	"确定删除", Toast.LENGTH_SHORT).show();
														}
													}).setNegativeButton("取消",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog, int which) {
															Toast.makeText(getActivity(),
																	"取消删除", Toast.LENGTH_SHORT).show();
														}
													}).show();
									return true;
								}
							});
							}else{
								history_null.setVisibility(View.VISIBLE);
								LL_lst.setVisibility(View.GONE);
							}
				            }
				        }
				    }
				};

	/** 进入本地视频 **/
	private void LocalViod() {
		// Opened for a result with request code 0, so onActivityResult can rescan when the
		// playlist reports a change.
		Local_video.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), LocalPlayListsActivity.class);
				startActivityForResult(intent, 0);
			}
		});
		vpn_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityLauncher.launch(mContext, SettingActivity.class, null);
			}
		});
	}

	/**
	 * Empties bit in place, so the existing adapter, which holds the same list, shows the empty
	 * state after notifyDataSetChanged.
	 */
	private void cleanlist() {
		int length = bit.size();
		if (length > 0) {
			System.out.println(length);
			bit.removeAll(bit);
			adapter.notifyDataSetChanged();
			record_local_ls.setAdapter(adapter);
		}
	}


	/**
	 * Looks up the views used by the handler and the click listeners, then starts the first scan.
	 */
	public void initView(View view) {
		record_local_ls = (ListView) view.findViewById(R.id.record_local_ls);
		Local_video = (RelativeLayout) view.findViewById(R.id.Local_video);
		history_null = (LinearLayout) view.findViewById(R.id.history_null);
		LL_lst = (LinearLayout) view.findViewById(R.id.LL_lst);
		vpn_setting = (TextView) view.findViewById(R.id.vpn_setting);
		// The scan starts here, after onCreate has set historyDao, which the scan reads. A view
		// made again starts from an empty list, as the scan only appends.
		bit.clear();
		new Search_photo().start();
		LocalViod();
	}

	private class ClearBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 创建数据库
		new DatabaseHelper(getActivity(), AppConstants.DB_NAME).getWritableDatabase().close();
		historyDao = new CacheDao(getActivity(),AppConstants.DB_NAME);
		clearBroadCast = new ClearBroadCast();
		IntentFilter filter = new IntentFilter(Cache.clear_text);
		// Registered on the activity in onCreate and unregistered in onDestroy; the two calls must
		// stay paired, or the receiver stays registered after the fragment is gone.
		mContext.registerReceiver(clearBroadCast, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mContext.unregisterReceiver(clearBroadCast);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// the result intent is null when the user leaves the list without a result
		String ref = data == null || data.getExtras() == null ? null : data.getExtras().getString("history_ref");
			if("ref".equals(ref)){
				cleanlist();
				new Search_photo().start();
			}
	}

	/**
	 * Runs off the main thread and calls getActivity(), so it needs the fragment to stay attached
	 * until it finishes. For example, a video with id 42 is shown only if history has "42" and its
	 * stored number equals bytes2kb of the current size.
	 */
	class Search_photo extends Thread {
		/** 从媒体库中查找播放历史中的视频 **/
		public void run() {
			/* 判断SDKa是否存在 */
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				ContentResolver resolver = getActivity().getContentResolver();
				Cursor cursor = resolver.query(uri, null, null, null, null);
				// A null cursor also ends the scan without message 1.
				if (cursor == null) {
					return;
				}else{
					cursor.moveToFirst();
				}
				while (!cursor.isAfterLast()) {
					int id = cursor.getInt(cursor.getColumnIndexOrThrow(BaseColumns._ID));
					String title = cursor
							.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
					String uril = cursor
							.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
					long filesize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
					// The duration is read with getInt and then widened to long.
					long totalTime = cursor.getInt(cursor
							.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
					String size_ = VideoTimeChange.bytes2kb(filesize);
					if(historyDao.exists(id+"")){
					// A size mismatch means the file changed since it was saved to history, and
					// the entry is left out.
					if(size_.equals(historyDao.getNumberByName(id+""))){
						String[] selectionArgs = {id + "" };
						Cursor thumbCursor = getActivity().getContentResolver().query(
								MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
								new String[] { MediaStore.Video.Thumbnails.DATA,
										MediaStore.Video.Thumbnails.VIDEO_ID },
								MediaStore.Video.Thumbnails.VIDEO_ID + "=?", selectionArgs, null);
						// Falls back to an empty path when the video has no thumbnail row.
						String thumbPath = thumbCursor != null && thumbCursor.moveToFirst()
								? thumbCursor.getString(thumbCursor
										.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA)) : "";
						if (thumbCursor != null) thumbCursor.close();

								final VideoBitmapEntity entity = new VideoBitmapEntity(title, uril,
										filesize, thumbPath, totalTime, id);
								// The list behind the adapter is changed on the main thread only;
								// message 1 follows these posts.
								mHandler.post(new Runnable() {
									public void run() {
										bit.add(entity);
									}
								});
							}
					}
					cursor.moveToNext();
				}
				if(cursor!=null){
					cursor.close();
					// Message 1 is sent once, after the whole cursor has been walked and closed.
					mHandler.sendEmptyMessage(1);
				}
			}
		}
	}
	@Override
	protected void getServiceData() {
	}


	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		mContext = activity;
	}


	/**
	 * Called only from the one-shot layout listener in onViewCreated. It builds the guide around
	 * Local_video, adds VpnComponent1 to it, and shows it on the hosting activity.
	 */
	public void showGuideView(){
		d guideBuilder = new d();
		guideBuilder.a(Local_video)
				.a(150)
				.b(20)
				.e(-3)
				.c(0)
				.a(false)
				.d(android.R.  anim. fade_out)
				.b(false);
		guideBuilder.a(new d.a() {
			@Override
			public void onShown() {
			}

			@Override
			public void onDismiss() {

			}
		});

		guideBuilder.a(new VpnComponent1());

		c guide = guideBuilder.a();
		guide.a(false);
		guide.a(getActivity());

	}

}
