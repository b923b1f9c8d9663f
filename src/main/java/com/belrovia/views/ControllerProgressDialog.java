/*
 * A progress dialog that fills the dialog_progress layout, widens its container to two fifths of
 * the screen width and shows a loading message. The message is stored in a field and copied into
 * the TextView only in onCreate. The static show helper builds and opens a CustomProgressDialog
 * rather than this class.
 */
package com.belrovia.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import tv.danmaku.ijk.media.demo.CustomProgressDialog;
import tv.danmaku.ijk.media.demo.R;

public class ControllerProgressDialog extends ProgressDialog{
	private TextView tv;
	/**
	 * Default message; setText replaces it, but it reaches the screen only through onCreate.
	 */
	private String text="拼命加载中...";
	private Context context;

	public ControllerProgressDialog(Context context) {
		super(context);
		this.context=context;
	}


	public ControllerProgressDialog(Context context, int theme) {
		super(context, theme);
		this.context=context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_progress);
		LinearLayout ll = (LinearLayout) findViewById(com.fy.adsdk.demon.R.style.AppTheme_NoActionBar);
		LinearLayout.LayoutParams param=  (LinearLayout.LayoutParams) ll.getLayoutParams();
		// The multiply runs before the divide, so a 1080 px wide screen gives 2160 / 5 = 432 px.
		param.width=context.getResources().getDisplayMetrics().widthPixels*2/5;//屏幕分辨率的2/5
		ll.setLayoutParams(param);
		tv = (TextView) findViewById(com.fy.adsdk.demon.R.style.Base_TextAppearance_AppCompat_Body1);
		tv.setText(text);
		// 设置ProgressDialog 点击其他地方不会取消dialog
		setCanceledOnTouchOutside(false);
		// The back key can still close the dialog, even though outside touches cannot.
		setCancelable(true);
	}

      /**
	 * 开启加载对话框**/
	public static CustomProgressDialog show(Context ctx) {

		CustomProgressDialog d = new CustomProgressDialog(ctx);
		d.show();
		return d;
	}

	/*
	 * 设置显示文本
	 * @param text
	 */
	public void setText(String text) {
		// Only the field changes, so call this before the dialog is first shown.
		this.text=text;
	}
}
