package com.belrovia.media.local;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.belrovia.media.utils.VideoTimeChange;

import java.util.Hashtable;

/**
 * One video row of the MediaStore query made by VideoList.
 */
public class VideoInfo {
	private int id;
	private String title;
	private String path;
	private long size;
	private long duration;
	private long bucketId;
	/** 0 not loaded yet, 1 a real thumbnail is loaded, -1 none can be made. */
	private int thumbnailState = 0;

	VideoInfo(int id, String title, String path, long size, long duration, long bucketId) {
		this.id = id;
		this.title = title;
		this.path = path;
		this.size = size;
		this.duration = duration;
		this.bucketId = bucketId;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	void setTitle(String title) {
		this.title = title;
	}

	public String getPath() {
		return path;
	}

	void setPath(String path) {
		this.path = path;
	}

	/**
	 * Duration text as VideoTimeChange.formatDuration writes it.
	 */
	public String getDuration() {
		return VideoTimeChange.formatDuration(duration);
	}

	/**
	 * Size text exactly as VideoTimeChange.bytes2kb writes it (the played-video records are
	 * matched against that text), or "error" when the row names no file.
	 */
	public String getSize() {
		if (path == null || path.length() == 0)
			return "error";
		return VideoTimeChange.bytes2kb(size);
	}

	/** MediaStore BUCKET_ID: the hash of the lower-cased folder path. */
	public long getBucketId() {
		return bucketId;
	}

	/** The folder the video lies in, which is its bucket. */
	public long getFolderId() {
		return bucketId;
	}

	public int getThumbnailState() {
		return thumbnailState;
	}

	/**
	 * Returns the cached or newly made thumbnail, or the placeholder when none can be made; never
	 * null. A made thumbnail is cached under the video id (the placeholder never is).
	 */
	public Bitmap loadThumbnail(boolean reload, Hashtable<Integer, Bitmap> cache, Bitmap placeholder) {
		Bitmap bmp = reload ? null : cache.get(id);
		if (bmp == null || bmp.isRecycled()) {
			bmp = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
			if (bmp == null) {
				thumbnailState = -1;
				return placeholder;
			}
			cache.put(id, bmp);
		}
		thumbnailState = 1;
		return bmp;
	}
}
