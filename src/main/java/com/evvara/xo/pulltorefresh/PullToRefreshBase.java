/*
 * A vertical LinearLayout that stacks a header row, a content view built by the subclass, and a
 * footer row, with the header and footer pushed out of sight by negative margins equal to their
 * height. onInterceptTouchEvent watches each gesture and claims it once it moves down past the
 * touch slop, more down than sideways, while the subclass reports the content at its top.
 * onTouchEvent then scrolls the layout's content down by half the finger travel to reveal the
 * header and switches its label between pull and release. A release past the header height holds
 * the layout open at exactly that height, sets mRefreshing so later touches are ignored, and calls
 * the listener; onRefreshComplete must then be called to reset the label and scroll back.
 */
package com.evvara.xo.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 可下拉刷新的容器：头部提示藏在内容上方，内容处于顶部时向下拖动把它拉出来，
 * 拉过头部高度后松手即进入刷新状态并回调 OnRefreshListener2.onPullDownToRefresh，
 * 调用 onRefreshComplete() 后收回。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Only one mode exists, and both touch methods ignore input whenever mMode is anything else.
     */
    public enum Mode {
        /** 从内容顶部向下拉 */
        PULL_FROM_START
    }

    /**
     * Set through setOnRefreshListener; onPullDownToRefresh is called on the main thread from
     * onTouchEvent, after the layout has settled at the header height.
     */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Finger travel is divided by this, so a 240 px drag moves the content 120 px.
     */
    private static final float FRICTION = 2.0f;
    /**
     * Converted to pixels in the constructor as mLoadingHeight, which is both the row height and
     * the pull distance that arms a refresh.
     */
    private static final int LOADING_HEIGHT_DP = 60;

    private T mRefreshableView;
    private LoadingLayout mHeaderLayout;
    private LoadingLayout mFooterLayout;
    private int mLoadingHeight;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> mOnRefreshListener2;
    /**
     * True from a release past the threshold until onRefreshComplete; while it is set both touch
     * methods return false, so the content gets every touch.
     */
    private boolean mRefreshing;
    /**
     * Shared by both touch methods: set once a downward drag is recognised, cleared on DOWN in the
     * intercept path and on UP or CANCEL.
     */
    private boolean mBeingDragged;
    private float mInitialX, mInitialY;
    private int mTouchSlop;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The dp-to-px product is truncated to an int; for example, 60 dp at density 1.5 gives 90
        // px.
        mLoadingHeight = (int) (LOADING_HEIGHT_DP * context.getResources().getDisplayMetrics().density);

        mHeaderLayout = new LoadingLayout(context, "下拉刷新", "正在刷新...", "松开刷新");
        LayoutParams headerParams = new LayoutParams(LayoutParams.MATCH_PARENT, mLoadingHeight);
        // The negative top margin keeps the header above the visible area until the layout scrolls
        // to a negative Y.
        headerParams.topMargin = -mLoadingHeight;
        addView(mHeaderLayout, headerParams);

        mRefreshableView = createRefreshableView(context, attrs);
        // Height 0 with weight 1 makes the content take all the space the layout has, however tall
        // the header and footer rows are.
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        mFooterLayout = new LoadingLayout(context, "上拉加载", "正在加载...", "松开加载");
        LayoutParams footerParams = new LayoutParams(LayoutParams.MATCH_PARENT, mLoadingHeight);
        footerParams.bottomMargin = -mLoadingHeight;
        addView(mFooterLayout, footerParams);
    }

    /**
     * Called from the base constructor before any subclass field initialisers have run, so
     * implementations must not rely on their own instance fields.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** 内容已在最顶端，可以开始下拉 */
    protected abstract boolean isReadyForPullStart();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
    }

    /**
     * includeStart 选头部，includeEnd 选底部；返回的对象把文字设到所选的每一个上
     */
    public final ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
        // The proxy keeps no labels of its own: each call writes straight through to the chosen
        // rows, and with both flags false it does nothing.
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence label) {
                if (includeStart) mHeaderLayout.setPullLabel(label);
                if (includeEnd) mFooterLayout.setPullLabel(label);
            }

            @Override
            public void setRefreshingLabel(CharSequence label) {
                if (includeStart) mHeaderLayout.setRefreshingLabel(label);
                if (includeEnd) mFooterLayout.setRefreshingLabel(label);
            }

            @Override
            public void setReleaseLabel(CharSequence label) {
                if (includeStart) mHeaderLayout.setReleaseLabel(label);
                if (includeEnd) mFooterLayout.setReleaseLabel(label);
            }
        };
    }

    /** 刷新结束：收回头部 */
    public final void onRefreshComplete() {
        mRefreshing = false;
        // Resets the text and scrolls back to 0, which hides the header again; calling it when no
        // refresh is running still does both.
        mHeaderLayout.showPull();
        scrollTo(0, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While a refresh runs, gestures are never intercepted, so the content keeps scrolling
        // normally.
        if (mRefreshing || mMode != Mode.PULL_FROM_START) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // DOWN only records the start point and is not intercepted, so the child still
                // receives the start of a tap or scroll.
                mInitialX = event.getX();
                mInitialY = event.getY();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mInitialY;
                // Example: with a 24 px slop, a move 30 px down and 10 px sideways is claimed if
                // the content is at its top, while a move 20 px down is not.
                if (dy > mTouchSlop && dy > Math.abs(event.getX() - mInitialX) && isReadyForPullStart()) {
                    mBeingDragged = true;
                }
                break;
            // UP, CANCEL and any other action end a pending drag.
            default:
                mBeingDragged = false;
                break;
        }
        // Returning true makes the framework send CANCEL to the child and deliver the rest of the
        // gesture to onTouchEvent.
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mRefreshing || mMode != Mode.PULL_FROM_START) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A DOWN only arrives here when no child consumed it, and the layout takes the
                // gesture only if the content is at its top.
                if (isReadyForPullStart()) {
                    mInitialX = event.getX();
                    mInitialY = event.getY();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                // After an intercept, mBeingDragged is already true; otherwise the drag starts
                // once the finger is more than the slop below the DOWN point.
                if (mBeingDragged || event.getY() - mInitialY > mTouchSlop) {
                    mBeingDragged = true;
                    // Upward travel is clamped to 0, so dragging back above the start closes the
                    // header without scrolling past it. Example: 250 px down gives round(125) =
                    // 125 px, which stays on the pull label against a 180 px threshold.
                    int distance = Math.max(0, Math.round((event.getY() - mInitialY) / FRICTION));
                    scrollTo(0, -distance);
                    if (distance >= mLoadingHeight) {
                        mHeaderLayout.showRelease();
                    } else {
                        mHeaderLayout.showPull();
                    }
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mBeingDragged) {
                    return false;
                }
                mBeingDragged = false;
                // getScrollY is negative while the header is pulled out, so its negation is the
                // revealed height; snapping to exactly mLoadingHeight keeps the whole header shown
                // during the refresh.
                if (-getScrollY() >= mLoadingHeight) {
                    mRefreshing = true;
                    mHeaderLayout.showRefreshing();
                    scrollTo(0, -mLoadingHeight);
                    if (mOnRefreshListener2 != null) {
                        // The listener runs after mRefreshing is set, so touches stay ignored
                        // until onRefreshComplete is called.
                        mOnRefreshListener2.onPullDownToRefresh(this);
                    }
                } else {
                    // A release short of the threshold just closes the header, with no callback.
                    scrollTo(0, 0);
                }
                return true;
        }
        return false;
    }

    /** 头部/底部的提示行 */
    static class LoadingLayout extends TextView implements ILoadingLayout {
        /**
         * The text shown changes only through the show methods, which the parent calls as the drag
         * state changes.
         */
        private CharSequence pullLabel, refreshingLabel, releaseLabel;

        LoadingLayout(Context context, CharSequence pull, CharSequence refreshing, CharSequence release) {
            super(context);
            setGravity(Gravity.CENTER);
            pullLabel = pull;
            refreshingLabel = refreshing;
            releaseLabel = release;
            showPull();
        }

        @Override
        public void setPullLabel(CharSequence label) {
            pullLabel = label;
            // Only the pull label is redisplayed at once; new refreshing or release labels appear
            // the next time showRefreshing or showRelease runs.
            showPull();
        }

        @Override
        public void setRefreshingLabel(CharSequence label) {
            refreshingLabel = label;
        }

        @Override
        public void setReleaseLabel(CharSequence label) {
            releaseLabel = label;
        }

        void showPull() {
            setText(pullLabel);
        }

        void showRelease() {
            setText(releaseLabel);
        }

        void showRefreshing() {
            setText(refreshingLabel);
        }
    }
}
