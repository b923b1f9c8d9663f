/*
 * Pages through a fixed list of prebuilt views. Each page's key is the view itself:
 * instantiateItem adds the view to the container and returns it, isViewFromObject compares by
 * identity, and destroyItem removes it again.
 */
package com.belrovia.media.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class MyViewLSPagerAdapter extends PagerAdapter {

	private List<View> viewList;
	
	public MyViewLSPagerAdapter(List<View> viewList) {
		this.viewList = viewList;
	}

	@Override
	public int getCount() {
		return viewList != null ? viewList.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(viewList.get(position));
		return viewList.get(position);
	}
}
