package com.belrovia.media.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.belrovia.media.utils.XGUtil;

import java.util.List;
import java.util.Map;

/**
 * 播放视频: plays the extra "uri" (a local file, or the engine's stream) in a VideoView, the plain
 * stand-in of the ijk renderer. When it leaves, the position (ms) is written as "duration" on the
 * play-history row of the extra "url" (the link XGUtil.playXG gave it).
 */
public class LocalVideoPlayActivity extends Activity {

	private VideoView mVideoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mVideoView = new VideoView(this);
		setContentView(mVideoView);
		mVideoView.setMediaController(new MediaController(this));
		mVideoView.setVideoURI(Uri.parse(getIntent().getStringExtra("uri")));
		mVideoView.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		String url = getIntent().getStringExtra("url");
		if (url == null) {
			return;
		}
		List<Map<String, String>> history = XGUtil.loadHistoryList(this);
		for (Map<String, String> item : history) {
			if (url.equals(item.get("url"))) {
				item.put("duration", String.valueOf(mVideoView.getCurrentPosition()));
				XGUtil.saveHistoryList(history, this);
				break;
			}
		}
	}
}
