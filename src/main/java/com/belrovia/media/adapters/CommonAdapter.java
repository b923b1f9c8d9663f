/*
 * Base for list adapters whose rows come from a JSONArray. It gives subclasses the activity, an
 * inflater, an optional Handler and LruCacheWrapper, and a page size. Data arrives by appending
 * objects (addDatas, addJsonData), by replacing the whole array (refreshJsonArray) or by clearing
 * it (removeArray). Appending and replacing redraw at once, while clearing waits for the next
 * redraw. getCount and getItem read that same array, and getItemId is the position.
 */
package com.belrovia.media.adapters;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.belrovia.media.utils.cache.LruCacheWrapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CommonAdapter extends BaseAdapter {

    protected int pageSize = 15;

    protected LruCacheWrapper mCacheWrapper;

    protected Handler mHandler;

    protected Activity mContext;

    protected LayoutInflater inflater;

    protected JSONArray mDatas;

    /**
     * This constructor sets no context or inflater, so subclasses that inflate rows have to handle
     * a null inflater.
     */
    public CommonAdapter() { super();
        mDatas = new JSONArray();
    }
    
    public CommonAdapter(Activity context){
    	this.mContext = context;
        mDatas = new JSONArray();
        inflater = LayoutInflater.from(mContext);
    }

    public CommonAdapter(Activity context, Handler mHandler, LruCacheWrapper cacheWrapper) {
        super();
        this.mContext = context;
        mDatas = new JSONArray();
        this.mHandler = mHandler;
        this.mCacheWrapper = cacheWrapper;
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * Null or empty input changes nothing and sends no redraw. Entries that are not JSON objects
     * are skipped one by one with a logged exception, and the rest are still appended.
     */
    public void addDatas(JSONArray array) {
        if (array == null || array.length() == 0) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            try {
                mDatas.put(array.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * The adapter keeps the caller's array itself, so later changes to it appear on the next
     * redraw. Null keeps the current data.
     */
    public void refreshJsonArray(JSONArray array) {
        if (array == null) {
            return;
        }
        mDatas = array;
        this.notifyDataSetChanged();
    }

    public void addJsonData(JSONObject jsonObject) {
        if (mDatas != null) {
            mDatas.put(jsonObject);
            this.notifyDataSetChanged();
        }
    }

    public void removeArray() {
        mDatas = new JSONArray();
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.length();
    }

    @Override
    public Object getItem(int position) {
        try {
            return mDatas == null ? null : mDatas.get(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

}
