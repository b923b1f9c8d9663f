package com.belrovia.Util;

import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

public class AnimUtil{

	/**
	 * imageview中播放帧动画
	 * 
	 * @param anim_iv
	 */
	public static void loadImgStart(ImageView anim_iv) {
		AnimationDrawable animation = (AnimationDrawable) anim_iv
				.getBackground();
		animation.start();
	}

	/**
	 * imageview中停止帧动画
	 * 
	 * @param anim_iv
	 */
	public static void loadImgStop(ImageView anim_iv) {
		AnimationDrawable animation = (AnimationDrawable) anim_iv
				.getBackground();
		animation.stop();
	}
}
