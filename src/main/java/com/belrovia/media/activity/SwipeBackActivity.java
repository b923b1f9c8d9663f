/*
 * Base activity that places each subclass layout inside a SwipeBackLayout, so the screen can be
 * dragged away from its left edge with a shadow image behind it. setContentView builds that
 * wrapper and adds the inflated layout to it. onCreate runs ViewUtils.inject and then the
 * subclass's initViews, and the lifecycle methods report page starts and ends to MobclickAgent.
 */
package com.belrovia.media.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lidroid.xutils.ViewUtils;
import com.umeng.analytics.MobclickAgent;
import com.belrovia.media.views.SwipeBackLayout;

import tv.danmaku.ijk.media.demo.R;

/**
 * 侧滑返回到上一个界面
 */
public abstract class SwipeBackActivity extends AppCompatActivity implements
        SwipeBackLayout.SwipeBackListener {
    /**
     * Null until setContentView runs, so setDragEdge and getSwipeBackLayout need a layout to have
     * been set first.
     */
    private SwipeBackLayout swipeBackLayout;
    protected Activity mContext;
    private ImageView ivShadow;
    String name = "SwipeBackActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        mContext = this;
        initViews();
    }

    protected abstract void initViews();

    /**
     * The shadow is added before swipeBackLayout, so it is drawn underneath and shows only where
     * the content is dragged aside.
     */
    private View getContainer() {
        RelativeLayout layout = new RelativeLayout(this);
        swipeBackLayout = new SwipeBackLayout(this);
        swipeBackLayout.setOnSwipeBackListener(this);
        ivShadow = new ImageView(this);
        ivShadow.setBackgroundResource(R.mipmap.shadow_left);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layout.addView(ivShadow, params);
        layout.addView(swipeBackLayout);
        return layout;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(getContainer());
        // Inflating with a null parent discards the layout_ parameters of the layout's root view.
        View view = LayoutInflater.from(this).inflate(layoutResID, null);
        swipeBackLayout.addView(view);
        // Every layout set this way starts with a left drag edge; subclasses can change it
        // afterwards through setDragEdge.
        setDragEdge(SwipeBackLayout.DragEdge.LEFT);
    }

    /**
     * Drag progress is ignored here; subclasses may override this method to react to it.
     */
    @Override
    public void onViewPositionChanged(float fractionAnchor,
                                      float fractionScreen) {
    }

    public void setDragEdge(SwipeBackLayout.DragEdge dragEdge) {
        swipeBackLayout.setDragEdge(dragEdge);
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(name);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(name);
        MobclickAgent.onResume(this);
    }
}
