/*
 * Layout listener used once. On the first layout pass after DownLoadManagerFragment registers it,
 * it removes itself from the decor view's observer and starts the fragment's guide, so the guide
 * begins only after the views it targets have been laid out.
 */
package com.belrovia.media.fragments;

import android.os.Build;
import android.view.ViewTreeObserver;

class GuideLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	final DownLoadManagerFragment fragment;

	GuideLayoutListener(DownLoadManagerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onGlobalLayout() {
		// removeOnGlobalLayoutListener exists from API 16, and older devices use
		// removeGlobalOnLayoutListener. Removing the listener first keeps later layout passes from
		// starting the guide again.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			fragment.getActivity().getWindow().getDecorView().getViewTreeObserver()
					.removeOnGlobalLayoutListener(this);
		} else {
			fragment.getActivity().getWindow().getDecorView().getViewTreeObserver()
					.removeGlobalOnLayoutListener(this);
		}

		//显示引导图
		fragment.showGuideView();
		
	}

}
