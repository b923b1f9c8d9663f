package com.belrovia.Util;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.belrovia.fragments.BaseFragment;

public class MyRequestCallBack extends RequestCallBack<String>{

	public static final String TAG = MyRequestCallBack.class.getSimpleName();
	
	Activity context;
	
	public int flag = 0;
	
	private SuccessResult sr;
	
	public boolean showProgress = false;
	
	public MyRequestCallBack(Activity context,int flag){
		this.context = context;
		this.flag = flag;
		try{
			sr = (SuccessResult) context;
		}catch(Exception e){
			throw new ClassCastException(context.toString()
					+" Must implent SuccessResult");
		}
	}
	
	public MyRequestCallBack(BaseFragment context,int flag){
		this.context = context.getActivity();
		this.flag = flag;
		try{
			sr = (SuccessResult) context;
		}catch(Exception e){
			throw new ClassCastException(context.toString()
					+" Must implent SuccessResult");
		}
	}
	
	public MyRequestCallBack(Activity context,int flag,boolean showProgressDialog){
		this(context,flag);
		showProgress = showProgressDialog;
	}
	
	public MyRequestCallBack(BaseFragment context,int flag,boolean showProgressDialog){
		this(context,flag);
		showProgress = showProgressDialog;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		if(!UIHelper.isNetworkConnected(context)){
			UIHelper.ToastMessage(context, "网络无连接，请检查网络");
		}
	}
	
	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		String str=responseInfo.result;
    	Log.d(TAG,str);
        if(sr != null && !TextUtils.isEmpty(str)){
        	sr.onSuccessResult(str,flag);
        } 
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		Log.d(TAG,error.getExceptionCode()+":"+msg);
		if(sr != null){
			sr.onFaileResult(msg,flag);
		} 
    	
    	if(msg != null && msg.contains("404"))
			UIHelper.ToastMessage(context, "找不到地址");
		else
			UIHelper.ToastMessage(context, "网络服务异常");
	}
	
	public interface SuccessResult{
		/**
		 * success result
		 * @param response 正确响应的数据
		 * @param flag 接口标识
		 */
		public void onSuccessResult(String response,int flag);
		
		/**
		 * faile result
		 * @param message 错误消息
		 * @param flag 接口标识
		 */
		public void onFaileResult(String message,int flag);
	}
}
