/*
 * Hands out one lazily created shared instance whose createQuery builds a VideoList over the
 * external video content URI, returning null when no ContentResolver is given.
 */
package com.belrovia.media.local;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

public class MediaQueryManager {
	private static MediaQueryManager instance;
	/**
	 * Points at the MediaStore table of videos on external storage.
	 */
	private static Uri videoUri = Uri.parse("content://media/external/video/media");

	public static final byte[] buffer = new byte[10000];

	public static MediaQueryManager getInstance() {
		if (instance == null) {
			instance = new MediaQueryManager();
		}
		return instance;
	}

	public VideoList createQuery(Context context, ContentResolver resolver,
								   int type, int nameAlignType, int videoDataNum) {
		if(resolver == null) {
			return null;
		}
		return new VideoList(context, resolver, videoUri, nameAlignType, videoDataNum);
	}
}
