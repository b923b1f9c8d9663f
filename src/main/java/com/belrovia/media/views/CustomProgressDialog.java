/*
 * A Dialog with a styled theme and fixed layout that touches outside do not close; show creates
 * one, shows it and returns it so the caller can dismiss it later.
 */
package com.belrovia.media.views;

import android.app.Dialog;
import android.content.Context;

import tv.danmaku.ijk.media.demo.R;

/**
 * 加载对话框：转圈和提示文字
 */
public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context) {
        super(context, R.style.CustomProgressDialog);
        setContentView(R.layout.dialog_custom_progress);
        setCanceledOnTouchOutside(false);
    }

    /**
     * 开启加载对话框
     */
    public static CustomProgressDialog show(Context ctx) {
        CustomProgressDialog d = new CustomProgressDialog(ctx);
        d.show();
        return d;
    }
}
