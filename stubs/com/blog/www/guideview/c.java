// Stand-in for GuideView's com.blog.www.guideview.c (the library's Guide; the library is not served,
// so the callers' single-letter names stay): a mask over the activity's content that dims everything
// but the target view's area, shows the components beside the target, and goes on a touch.
package com.blog.www.guideview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds a dark mask to the activity's content view with a clear area around the target view, and
 * places each component's view beside that area. a(Activity) reads the target's position relative
 * to the content view and widens it by the padding. It then inflates the component views, adds the
 * mask and calls onShown. The mask field blocks a second show and a second dismiss. A touch on the
 * mask calls dismiss, which runs any exit animation, removes the mask and calls onDismiss.
 */
public class c {

    private final d config;
    private boolean checkLocInWindow = true;
    private MaskView mask;

    c(d config) {
        this.config = config;
    }

    /**
     * true (the default): the target's place is read from window coordinates; false: from screen
     * coordinates. Either is taken relative to the activity's content view.
     */
    public void a(boolean checkLocInWindow) {
        this.checkLocInWindow = checkLocInWindow;
    }

    /** Shows the guide over the activity's content and tells the listener. */
    public void a(Activity activity) {
        if (mask != null) return;
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        mask = new MaskView(activity);
        if (config.targetView != null) {
            int[] target = new int[2];
            int[] parent = new int[2];
            if (checkLocInWindow) {
                config.targetView.getLocationInWindow(target);
                content.getLocationInWindow(parent);
            } else {
                config.targetView.getLocationOnScreen(target);
                content.getLocationOnScreen(parent);
            }
            int left = target[0] - parent[0];
            int top = target[1] - parent[1];
            mask.target.set(left, top, left + config.targetView.getWidth(), top + config.targetView.getHeight());
            int pad = mask.dp(config.padding);
            mask.target.inset(-pad, -pad);
        }
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (b component : config.components) {
            mask.addView(component.getView(inflater));
            mask.components.add(component);
        }
        content.addView(mask, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (config.listener != null) config.listener.onShown();
    }

    /** Takes the mask away (after the exit animation, if one is set) and tells the listener. */
    private void dismiss() {
        if (mask == null) return;
        final MaskView gone = mask;
        mask = null;
        if (config.exitAnimationId != -1) {
            Animation anim = AnimationUtils.loadAnimation(gone.getContext(), config.exitAnimationId);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    remove(gone);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            gone.startAnimation(anim);
        } else {
            remove(gone);
        }
    }

    private void remove(MaskView gone) {
        if (gone.getParent() == null) return;
        ((ViewGroup) gone.getParent()).removeView(gone);
        if (config.listener != null) config.listener.onDismiss();
    }

    /** The dark layer with the clear target area; lays the component views out around the target. */
    private class MaskView extends ViewGroup {

        final Rect target = new Rect();
        final List<b> components = new ArrayList<b>();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        MaskView(Context context) {
            super(context);
            setWillNotDraw(false);
            paint.setColor(Color.argb(config.alpha, 0, 0, 0));
        }

        int dp(int value) {
            return Math.round(value * getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int w = MeasureSpec.getSize(widthMeasureSpec);
            int h = MeasureSpec.getSize(heightMeasureSpec);
            setMeasuredDimension(w, h);
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
            }
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int bottom) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                b component = components.get(i);
                int w = child.getMeasuredWidth();
                int h = child.getMeasuredHeight();
                int x;
                int y;
                switch (component.getAnchor()) {
                    case b.ANCHOR_LEFT:
                        x = target.left - w;
                        y = fit(component.getFitPosition(), target.top, target.bottom, h);
                        break;
                    case b.ANCHOR_TOP:
                        x = fit(component.getFitPosition(), target.left, target.right, w);
                        y = target.top - h;
                        break;
                    case b.ANCHOR_RIGHT:
                        x = target.right;
                        y = fit(component.getFitPosition(), target.top, target.bottom, h);
                        break;
                    case b.ANCHOR_BOTTOM:
                        x = fit(component.getFitPosition(), target.left, target.right, w);
                        y = target.bottom;
                        break;
                    default: // ANCHOR_OVER
                        x = target.centerX() - w / 2;
                        y = target.centerY() - h / 2;
                        break;
                }
                x += dp(component.getXOffset());
                y += dp(component.getYOffset());
                child.layout(x, y, x + w, y + h);
            }
        }

        /** Start of a view of the given size lined up with the side from start to end. */
        private int fit(int fitPosition, int start, int end, int size) {
            switch (fitPosition) {
                case b.FIT_START:
                    return start;
                case b.FIT_END:
                    return end - size;
                default: // FIT_CENTER
                    return start + (end - start - size) / 2;
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            path.reset();
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            if (!config.overlayTarget && config.targetView != null) {
                if (config.graphStyle == b.CIRCLE) {
                    path.addCircle(target.exactCenterX(), target.exactCenterY(),
                            Math.max(target.width(), target.height()) / 2f, Path.Direction.CW);
                } else {
                    float radius = dp(config.corner);
                    path.addRoundRect(new RectF(target), radius, radius, Path.Direction.CW);
                }
            }
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (config.outsideTouchable) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) dismiss();
                return false;
            }
            if (event.getActionMasked() == MotionEvent.ACTION_UP) dismiss();
            return true;
        }
    }
}
