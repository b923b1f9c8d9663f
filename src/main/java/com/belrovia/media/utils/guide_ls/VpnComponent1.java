/*
 * Supplies fixed guide placement values, anchor ANCHOR_BOTTOM, fit FIT_CENTER, x offset 0 and y
 * offset 10, and the guide_vpnfragment1 layout as its view.
 */
package com.belrovia.media.utils.guide_ls;

import android.view.LayoutInflater;
import android.view.View;

import com.blog.www.guideview.b;

import tv.danmaku.ijk.media.demo.R;

public class VpnComponent1 implements b {
    @Override
    public int getAnchor() {
        return ANCHOR_BOTTOM;
    }

    @Override
    public int getFitPosition() {
        return FIT_CENTER;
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
        // A null root makes the inflater ignore the top view's layout_ attributes.
        return layoutInflater.inflate(R.layout.guide_vpnfragment1, null);
    }
}
