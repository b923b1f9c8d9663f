/*
 * Static blur helpers that hand bitmaps to one shared JavaBlurProcess. scaleAndBlur first draws
 * the source shrunk by the scale factor into a new ARGB_8888 bitmap, then blurs that smaller
 * bitmap with a reduced radius.
 */
package com.evvara.xo.xuhe_library.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * 图片模糊通用方法,使用Java实现
 */
public class BlurUtil {
	private static JavaBlurProcess javaBlur = new JavaBlurProcess();

	public static Bitmap blur(Bitmap source, float scale, final int radius, Context context) {
		// The radius is lowered by 4 before blurring: radius 10 reaches the blur as 6.
		return javaBlur.blur(source, radius - 4);
	}

	public static Bitmap fastBlur(Bitmap source, boolean recycle) {
		// Halves each side, so 400x300 becomes 200x150, and blurs with radius 4 - 3 = 1.
		return scaleAndBlur(source, 2, 4, recycle);
	}
	
	public static Bitmap scaleAndBlur(Bitmap source, float scale, final int radius, boolean recycle) {
		// 缩放
		Bitmap normalBitmap = Bitmap.createBitmap((int)(source.getWidth() / scale),
				(int)(source.getHeight() / scale), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(normalBitmap);
		Matrix matrix = new Matrix();
		// The matrix uses the reciprocal, so scale 2 draws the source at 0.5 to fill the smaller
		// bitmap.
		scale = 1 / scale;
		matrix.setScale(scale, scale);
		canvas.drawBitmap(source, matrix, null);
		if (recycle) {
			// The source is recycled only after it has been drawn into the new bitmap.
			source.recycle();
		}
		// 高斯模糊
		return javaBlur.blur(normalBitmap, radius - 3);
	}
}
