package com.belrovia.media.gesture_lockpsd_demo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belrovia.media.utils.PreferencesUtils;

import tv.danmaku.ijk.media.demo.R;

/**
 * Sets the gesture password: the pattern is drawn twice; when both match it is stored as
 * "gesturePsd" (SharedPrefsUtil) and "isLocks" is set true, otherwise drawing starts again.
 */
public class GestureEditActivity extends Activity implements GestureLockView.OnPatternListener {
	private TextView hint;
	/** The first drawing, or null while waiting for it. */
	private String firstPattern;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_edit);
		hint = (TextView) findViewById(R.id.gesture_hint);
		((GestureLockView) findViewById(R.id.gesture_lock)).setOnPatternListener(this);
		findViewById(R.id.gesture_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onPattern(String pattern) {
		if (firstPattern == null) {
			firstPattern = pattern;
			hint.setText(R.string.gesture_draw_again);
		} else if (firstPattern.equals(pattern)) {
			SharedPrefsUtil.put(this, "gesturePsd", pattern);
			PreferencesUtils.putBoolean(this, "isLocks", true);
			Toast.makeText(this, R.string.gesture_saved, Toast.LENGTH_SHORT).show();
			finish();
		} else {
			firstPattern = null;
			hint.setText(R.string.gesture_mismatch);
		}
	}
}
