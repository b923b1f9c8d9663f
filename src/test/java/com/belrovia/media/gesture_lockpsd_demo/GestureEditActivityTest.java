/*
 * Robolectric test of GestureEditActivity. draw() turns dot indices into touch events at the
 * centre of each cell of the laid-out 3x3 grid, then lifts the finger. The test checks several
 * things: a first drawing asks for a repeat, and a mismatch stores nothing. After a mismatch both
 * drawings are asked for again, and a matching pair stores the gesture, turns the lock on and
 * finishes the activity.
 */
package com.belrovia.media.gesture_lockpsd_demo;

import static org.junit.Assert.*;

import android.view.*;
import android.widget.*;

import com.belrovia.media.utils.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import tv.danmaku.ijk.media.demo.R;

@RunWith(RobolectricTestRunner.class)
public class GestureEditActivityTest {

    /** Drags a finger over the grid's dots, given as indices 0..8 row by row. */
    private static void draw(View grid, int... dots) {
        for (int i = 0; i < dots.length; i++) {
            // For example, dot 5 is column 5 % 3 = 2 and row 5 / 3 = 1, so it is touched at x =
            // 2.5 * width / 3 and y = 1.5 * height / 3.
            float x = (dots[i] % 3 + 0.5f) * grid.getWidth() / 3, y = (dots[i] / 3 + 0.5f) * grid.getHeight() / 3;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
            if (i == dots.length - 1)
                grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        }
    }

    @Test
    public void storesTheLockOnlyWhenTwoDrawingsMatch() {
        GestureEditActivity a = Robolectric.buildActivity(GestureEditActivity.class).setup().get();
        View grid = a.findViewById(R.id.gesture_lock);
        TextView hint = (TextView) a.findViewById(R.id.gesture_hint);
        // Touch coordinates come from the grid's size, so the grid must already be laid out.
        assertTrue(grid.getWidth() > 0);

        draw(grid, 0, 1, 2, 5);
        assertEquals(a.getString(R.string.gesture_draw_again), hint.getText().toString());
        draw(grid, 0, 1, 2, 4);
        assertEquals(a.getString(R.string.gesture_mismatch), hint.getText().toString());
        assertFalse(PreferencesUtils.getBoolean(a, "isLocks"));
        assertEquals("", SharedPrefsUtil.get(a, "gesturePsd", ""));

        // after a mismatch both drawings are asked for again
        draw(grid, 0, 1, 2, 5);
        assertFalse(a.isFinishing());
        draw(grid, 0, 1, 2, 5);
        // The stored gesture is the drawn dot indices joined in order: 0, 1, 2, 5 gives "0125".
        assertEquals("0125", SharedPrefsUtil.get(a, "gesturePsd", ""));
        assertTrue(PreferencesUtils.getBoolean(a, "isLocks"));
        assertTrue(a.isFinishing());
    }
}
