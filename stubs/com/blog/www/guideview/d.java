// Stand-in for GuideView's com.blog.www.guideview.d (the library's GuideBuilder; the library is not
// served, so the callers' single-letter names stay): collects a guide's settings and makes the guide.
package com.blog.www.guideview;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class d {

    /** Told when the guide appears and when it goes. */
    public interface a {
        void onShown();

        void onDismiss();
    }

    View targetView;
    int alpha = 255;
    int corner;
    int padding;
    int graphStyle = b.ROUNDRECT;
    boolean overlayTarget;
    int exitAnimationId = -1;
    boolean outsideTouchable;
    a listener;
    final List<b> components = new ArrayList<b>();

    /** The view the guide points at; its area stays clear of the mask. */
    public d a(View targetView) {
        this.targetView = targetView;
        return this;
    }

    /** Alpha of the dark mask, 0..255. */
    public d a(int alpha) {
        this.alpha = alpha;
        return this;
    }

    /** Corner radius of the clear area in dp (ROUNDRECT). */
    public d b(int corner) {
        this.corner = corner;
        return this;
    }

    /** Style of the clear area: b.ROUNDRECT or b.CIRCLE. */
    public d c(int graphStyle) {
        this.graphStyle = graphStyle;
        return this;
    }

    /** Resource id of the animation played before the guide goes. */
    public d d(int exitAnimationId) {
        this.exitAnimationId = exitAnimationId;
        return this;
    }

    /** How far the clear area reaches beyond the target, in dp. */
    public d e(int padding) {
        this.padding = padding;
        return this;
    }

    /** true: the mask covers the target too (no clear area). */
    public d a(boolean overlayTarget) {
        this.overlayTarget = overlayTarget;
        return this;
    }

    /** true: touches pass through the mask to the views below (and still end the guide). */
    public d b(boolean outsideTouchable) {
        this.outsideTouchable = outsideTouchable;
        return this;
    }

    public d a(a listener) {
        this.listener = listener;
        return this;
    }

    public d a(b component) {
        components.add(component);
        return this;
    }

    /** Makes the guide from the settings so far. */
    public c a() {
        return new c(this);
    }
}
