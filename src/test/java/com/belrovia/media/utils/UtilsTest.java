/*
 * Checks that Utils.scaleBitmap with a width of 0 and a height of 1 turns a 4x2 bitmap into 2x1,
 * so the width follows the ratio.
 */
package com.belrovia.media.utils;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    @Test public void scaleBitmapKeepsTheRatioWhenOnlyTheHeightIsGiven() {
        Bitmap scaled = Utils.scaleBitmap(Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888), 0, 1);
        assertEquals(2, scaled.getWidth());
        assertEquals(1, scaled.getHeight());
    }
}
