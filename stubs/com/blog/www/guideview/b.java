// Stand-in for GuideView's com.blog.www.guideview.b (the library's Component; the library is not
// served, so the callers' single-letter names stay): one view shown beside the guide's target.
package com.blog.www.guideview;

import android.view.LayoutInflater;
import android.view.View;

public interface b {

    /** getAnchor: the view goes left of, above, right of, below or over the target. */
    int ANCHOR_LEFT = 0x01;
    int ANCHOR_TOP = 0x02;
    int ANCHOR_RIGHT = 0x03;
    int ANCHOR_BOTTOM = 0x04;
    int ANCHOR_OVER = 0x05;

    /** getFitPosition: along the target's side, the view lines up with its start, centre or end. */
    int FIT_START = 0x10;
    int FIT_CENTER = 0x20;
    int FIT_END = 0x30;

    /** Styles of the target's clear area (d.c(int)). */
    int ROUNDRECT = 0;
    int CIRCLE = 1;

    /** The view to show (no parent given: it is measured as wrap_content). */
    View getView(LayoutInflater inflater);

    int getAnchor();

    int getFitPosition();

    /** Shift of the view in dp, after it is placed by anchor and fit position. */
    int getXOffset();

    int getYOffset();
}
