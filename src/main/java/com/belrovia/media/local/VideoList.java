package com.belrovia.media.local;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's videos from one MediaStore query. videoDataNum 1 orders them by time (newest first);
 * any other value (3, the default, also used for "sizes") orders them by size (largest first).
 */
public class VideoList {
	private static final String[] PROJECTION = { MediaStore.Video.Media._ID,
			MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATA,
			MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION,
			MediaStore.Video.Media.BUCKET_ID };

	private ContentResolver resolver;
	private Uri videoUri;
	private List<VideoInfo> videos = new ArrayList<VideoInfo>();

	public VideoList(Context context, ContentResolver resolver, Uri videoUri, int nameAlignType, int videoDataNum) {
		this.resolver = resolver;
		this.videoUri = videoUri;
		String order = videoDataNum == 1 ? MediaStore.Video.Media.DATE_MODIFIED + " DESC"
				: MediaStore.Video.Media.SIZE + " DESC";
		Cursor cursor = LocalPlayListsActivity.Utils2.querySafely(resolver, videoUri, PROJECTION, null, null, order);
		if (cursor == null)
			return;
		while (cursor.moveToNext()) {
			videos.add(new VideoInfo(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
					cursor.getLong(3), cursor.getLong(4), cursor.getLong(5)));
		}
		cursor.close();
	}

	public int getCount() {
		return videos.size();
	}

	public VideoInfo getVideo(int position) {
		return videos.get(position);
	}

	/**
	 * True when renaming the video to newName would hit a file that exists or another listed video.
	 */
	public boolean nameExists(VideoInfo info, String newName) {
		String newPath = LocalPlayListsActivity.Utils2.replaceBaseName(info.getPath(), newName);
		for (VideoInfo other : videos) {
			if (other != info && newPath.equalsIgnoreCase(other.getPath()))
				return true;
		}
		return new File(newPath).exists();
	}

	/**
	 * Renames the file in its folder, keeping its extension, and updates its MediaStore row.
	 */
	public boolean renameVideo(Context context, VideoInfo info, String newName) {
		File oldFile = new File(info.getPath());
		File newFile = new File(LocalPlayListsActivity.Utils2.replaceBaseName(info.getPath(), newName));
		if (!oldFile.renameTo(newFile))
			return false;
		ContentValues values = new ContentValues();
		values.put(MediaStore.Video.Media.DATA, newFile.getPath());
		values.put(MediaStore.Video.Media.TITLE, newName);
		values.put(MediaStore.Video.Media.DISPLAY_NAME, newFile.getName());
		resolver.update(ContentUris.withAppendedId(videoUri, info.getId()), values, null, null);
		info.setPath(newFile.getPath());
		info.setTitle(newName);
		return true;
	}

	/**
	 * Deletes the file (a file already gone counts as deleted) and its MediaStore row.
	 */
	public boolean deleteVideo(VideoInfo info) {
		File file = new File(info.getPath());
		if (file.exists() && !file.delete())
			return false;
		resolver.delete(ContentUris.withAppendedId(videoUri, info.getId()), null, null);
		videos.remove(info);
		return true;
	}

	public void close() {
		videos.clear();
	}
}
