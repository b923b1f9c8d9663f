/*
 * Abstract base for the app's fragments. A subclass calls setLayoutId and then delegates to
 * onCreateView, which inflates that layout, injects the annotated views and click handlers through
 * xUtils, and gathers shared helpers: the GBK-configured HttpUtils, an image loader, KJBitmap and
 * the screen width. It also sizes cover grids, starts playback, and on detach clears the support
 * Fragment's child fragment manager by reflection.
 */
package com.belrovia.media.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.belrovia.media.application.XGApplication;
import com.belrovia.media.utils.DensityUtil;
import com.belrovia.media.utils.ImageLoader;
import com.belrovia.media.utils.XGUtil;

import java.lang.reflect.Field;

import org.kymjs.kjframe.KJBitmap;

public abstract class BaseFragment extends Fragment {

	protected String TagInfo="debugInfo";
	protected Activity mContext;
	private int layoutId; //当前fragment的布局ID
	protected ImageLoader loader; 
	protected HttpUtils httpUtils;
	protected int coverWidth; //封面缩略图的宽，单位px，供各个fragment用于计算各自Gridview的封面宽高使用
	protected int coverHeight; //封面缩略图的高，单位px，供各个fragment用于计算各自Gridview的封面宽高使用
	protected int screenWidth;
	protected KJBitmap kjb;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// layoutId is 0 until setLayoutId runs, so subclasses set it before calling
		// super.onCreateView.
		View v=inflater.inflate(getLayoutId(), null);
		ViewUtils.inject(this,v);
		mContext=getActivity();
		httpUtils=XGApplication.getConfiguredHttpUtils();
		loader=new ImageLoader(mContext);
		screenWidth=DensityUtil.getScreenWidth(mContext);
		kjb = XGApplication.getKJBitmap();
		return v;
	}
	
	protected abstract void getServiceData();
	
	
	 @Override
	    public void onDetach() {
	        super.onDetach();
	        try {
	            // The field is looked up by its private name in the support library; if it is
	            // absent, onDetach throws a RuntimeException.
	            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
	            childFragmentManager.setAccessible(true);
	            childFragmentManager.set(this, null);

	        } catch (NoSuchFieldException e) {
	            throw new RuntimeException(e);
	        } catch (IllegalAccessException e) {
	            throw new RuntimeException(e);
	        }
	    }



	protected int getLayoutId() {
		return layoutId;
	}

	protected void setLayoutId(int layoutId) {
		this.layoutId = layoutId;
	}
	
	protected int measureGridHeight(){
		// Four columns need five 10dp gaps. Example on a 1080px screen at density 3: marginTotal
		// 150, coverWidth (1080-150)/4 = 232, coverHeight 290, and the result is (290+90)*2+30 =
		// 790px for two rows with 30dp under each cover.
		int marginTotal=DensityUtil.dip2px(mContext, 10)*(4+1); //总间隔
		coverWidth=(screenWidth-marginTotal)/4;
		coverHeight=coverWidth*5/4;
		return (coverHeight+DensityUtil.dip2px(mContext, 30))*2+DensityUtil.dip2px(mContext, 10);
	}

	protected void playMovie(String url,String title,int selectedIndex) {
		// Stops the current task before starting the new playback.
		XGUtil.stopTask(mContext);
		XGUtil.playXG(url, mContext,selectedIndex);
		
	}
	
	
}
