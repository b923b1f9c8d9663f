/*
 * Shares anchor ANCHOR_BOTTOM, x offset 0 and y offset 10 with the other guide components; every
 * getter returns a constant.
 */
package com.belrovia.media.utils.guide_ls;

import android.view.LayoutInflater;
import android.view.View;

import com.blog.www.guideview.b;

import tv.danmaku.ijk.media.demo.R;

/**
 * Unlike its siblings it returns FIT_END from getFitPosition. It supplies the guide_downloadfragment1
 * layout.
 */
public class DownLoadComponent1 implements b {
    @Override
    public int getAnchor() {
        return ANCHOR_BOTTOM;
    }

    @Override
    public int getFitPosition() {
        return FIT_END;
    }

    @Override
    public int getXOffset() {
        return 0;
    }

    @Override
    public int getYOffset() {
        return 10;
    }

    @Override
    public View getView(LayoutInflater layoutInflater) {
        // Each call inflates a new view; a null root makes the inflater ignore the top view's
        // layout_ attributes, and the view comes back unattached.
        return layoutInflater.inflate(R.layout.guide_downloadfragment1, null);
    }
}
