/*
 * Small screen offering two sort orders for the local play list. It hands the choice back to
 * whoever started it for a result, as the "check_str" extra. Tapping the first row returns "times"
 * and the second "sizes", and each tap also logs a Umeng sort event with its own key. A touch that
 * neither row consumes returns the text "null" instead. Every path calls setResult with RESULT_OK
 * before finish().
 */
package com.belrovia.media.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;
import com.belrovia.media.constants.AppConstants;
import com.belrovia.media.local.LocalPlayListsActivity;

import java.util.HashMap;
import java.util.Map;

import tv.danmaku.ijk.media.demo.R;

public class RightTopDialogActivity extends Activity implements View.OnClickListener {
	private LinearLayout layout01;
	private LinearLayout layout02;

	private void initView() {
		// Both rows must exist in activity_right_top_dialog, and this must run after
		// setContentView, or the casts and listener calls fail.
		layout01 = (LinearLayout) findViewById(R.id.llayout01);
		layout02 = (LinearLayout) findViewById(R.id.llayout02);
		layout01.setOnClickListener(this);
		layout02.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_right_top_dialog);
		initView();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches land here only when no child view consumes them, such as outside the two rows.
		// The first event, usually ACTION_DOWN, closes the screen because there is no action
		// check. The extra is the four-letter string "null", not a null value, so the receiver
		// must compare text.
		Intent intent = new Intent(getApplicationContext(), LocalPlayListsActivity.class);
		intent.putExtra("check_str", "null");
		// Still RESULT_OK, not RESULT_CANCELED, so the caller must tell a dismissal apart by the
		// "null" extra.
		setResult(RESULT_OK, intent);
		finish();
		return true;
	}

	@Override
	public void onClick(View v) {
		// Both cases build the same reply and differ only in the extra value and analytics key;
		// any other view id leaves the screen open.
		Intent intent=null ;
		switch (v.getId()) {
			case R.id.llayout01:
				Map<String,String> map1 = new HashMap<String, String>();
				map1.put(AppConstants.LOCAL_SORT_BY_TIME,AppConstants.LOCAL_SORT_BY_TIME);
				MobclickAgent.onEvent(getApplicationContext(), AppConstants.EVENT_LOCAL_SORT,map1);
				intent = new Intent(getApplicationContext(), LocalPlayListsActivity.class);
				intent.putExtra("check_str", "times");
				setResult(RESULT_OK, intent);
				finish();
				break;
			case R.id.llayout02:
				Map<String,String> map2 = new HashMap<String, String>();
				map2.put(AppConstants.LOCAL_SORT_BY_SIZE,AppConstants.LOCAL_SORT_BY_SIZE);
				MobclickAgent.onEvent(getApplicationContext(),AppConstants.EVENT_LOCAL_SORT,map2);
				intent = new Intent(getApplicationContext(), LocalPlayListsActivity.class);
				intent.putExtra("check_str", "sizes");
				setResult(RESULT_OK, intent);
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause so Umeng counts the time this screen is in front.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
