/*
 * A CheckBox whose one change is the switch-style drawable set in its constructor, so the checked
 * and unchecked states draw as on and off.
 */
package com.belrovia.media.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import tv.danmaku.ijk.media.demo.R;

/**
 * 开关按钮：选中为开，未选中为关
 */
public class UISwitchButton extends CheckBox {

    public UISwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setButtonDrawable(R.drawable.ui_switch_button);
    }
}
