/*
 * Provides the three download-management pages to a ViewPager. Each call to getItem builds a new
 * fragment for the requested index.
 */
package com.belrovia.media.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.belrovia.media.fragments.DownloadedFragment;
import com.belrovia.media.fragments.OffLineDownFragment;
import com.belrovia.media.fragments.PlayingRecordFragment;

/**
 * 下载管理的三个页面: 0 正在下载, 1 已完成, 2 播放记录. The page index equals the tab index of
 * DownLoadManagerFragment.
 */
public class MyViewPagerAdapter extends FragmentPagerAdapter {

	public MyViewPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
			case 0:
				return new OffLineDownFragment();
			case 1:
				return new DownloadedFragment();
			// Any position other than 0 and 1 gets the play-record page; getCount keeps the pager
			// within 0..2.
			default:
				return new PlayingRecordFragment();
		}
	}

	@Override
	public int getCount() {
		// Must stay equal to the number of pages handled by getItem.
		return 3;
	}
}
