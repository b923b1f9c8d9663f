/*
 * Draws a 3x3 grid and turns the dots a finger passes over into a string of digits. onTouchEvent
 * clears the pattern on ACTION_DOWN and appends each newly hit dot. On ACTION_UP it hands the
 * string to the listener and clears it. Every touch event calls invalidate, so onDraw redraws from
 * the same pattern and finger position. The grid layout is computed from the view's current size
 * through cellW and cellH, so it follows layout changes.
 */
package com.belrovia.media.gesture_lockpsd_demo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A 3x3 grid of dots. The finger joins dots into a pattern; on lifting, the pattern (the dot
 * indices 0..8, row by row, in the order touched) goes to the listener.
 */
public class GestureLockView extends View {

	public interface OnPatternListener {
		void onPattern(String pattern);
	}

	/**
	 * Each dot adds one decimal digit and appears at most once, so the length stays at most 9 and
	 * indexOf serves as a membership test.
	 */
	private StringBuilder pattern = new StringBuilder();
	/**
	 * The latest touch point, which onDraw uses to end the line from the last chosen dot.
	 */
	private float fingerX, fingerY;
	private OnPatternListener listener;
	private Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GestureLockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		linePaint.setColor(Color.rgb(0x21, 0x96, 0xF3));
		linePaint.setStrokeWidth(8);
	}

	public void setOnPatternListener(OnPatternListener listener) {
		this.listener = listener;
	}

	private float cellW() {
		return getWidth() / 3f;
	}

	private float cellH() {
		return getHeight() / 3f;
	}

	/** The dot under (x, y), or -1 when the point is not near a dot's centre. */
	private int dotAt(float x, float y) {
		// Example: a 300x300 view has cells 100 wide; a touch at (150,160) gives col 1, row 1,
		// centre (150,150), dx 0, dy 10, r 35, and 100 <= 1225, so it returns dot 4. The int cast
		// truncates toward zero, so x = -50 gives col 0, but that point is rejected by the radius
		// check.
		int col = (int) (x / cellW()), row = (int) (y / cellH());
		if (col < 0 || col > 2 || row < 0 || row > 2)
			return -1;
		float dx = x - (col + 0.5f) * cellW(), dy = y - (row + 0.5f) * cellH();
		// The hit radius is 35% of the smaller cell side, so touches in the gaps between dots
		// select nothing.
		float r = Math.min(cellW(), cellH()) * 0.35f;
		return dx * dx + dy * dy <= r * r ? row * 3 + col : -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		fingerX = event.getX();
		fingerY = event.getY();
		// Each new gesture starts empty, so an earlier pattern never carries over.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			pattern.setLength(0);
		int dot = dotAt(fingerX, fingerY);
		// A dot already in the pattern is not added again when the finger crosses it a second
		// time.
		if (dot >= 0 && pattern.indexOf(String.valueOf(dot)) < 0)
			pattern.append(dot);
		// The string is copied and the pattern cleared before the listener is called; a lift that
		// touched no dot reports nothing.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			String drawn = pattern.toString();
			pattern.setLength(0);
			if (drawn.length() > 0 && listener != null)
				listener.onPattern(drawn);
		}
		invalidate();
		// Returning true keeps MOVE and UP events coming to this view for the rest of the gesture.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Dots are drawn at 15% of the smaller cell side, well inside the 35% hit radius.
		float r = Math.min(cellW(), cellH()) * 0.15f;
		for (int i = 0; i < 9; i++) {
			dotPaint.setColor(pattern.indexOf(String.valueOf(i)) >= 0 ? linePaint.getColor() : Color.GRAY);
			canvas.drawCircle((i % 3 + 0.5f) * cellW(), (i / 3 + 0.5f) * cellH(), r, dotPaint);
		}
		for (int i = 0; i < pattern.length(); i++) {
			int a = pattern.charAt(i) - '0';
			float ax = (a % 3 + 0.5f) * cellW(), ay = (a / 3 + 0.5f) * cellH();
			float bx = fingerX, by = fingerY;
			// Each segment runs to the next chosen dot; the last one runs to the finger. After UP
			// the pattern is empty, so no trailing line is drawn.
			if (i + 1 < pattern.length()) {
				int b = pattern.charAt(i + 1) - '0';
				bx = (b % 3 + 0.5f) * cellW();
				by = (b / 3 + 0.5f) * cellH();
			}
			canvas.drawLine(ax, ay, bx, by, linePaint);
		}
	}
}
