/*
 * Shows one episode title per row from the JSON array held by CommonAdapter and highlights the row
 * whose url names the episode set through setPlaying. getView compares StringUtils.getNameByURL of
 * each item's "url" with that stored name and chooses text colour and background from the result.
 * setPlaying stores the name and redraws only when asked.
 */
package com.belrovia.media.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrovia.media.utils.JSONUtils;
import com.belrovia.media.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.demo.R;

public class AnthologyAdapter extends CommonAdapter{

	public AnthologyAdapter(){}
	
	public AnthologyAdapter(Activity context) {
		super(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			if(inflater != null){
				convertView = inflater.inflate(R.layout.item_anthology, parent, false);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.item_leftfragment_name);
				convertView.setTag(holder);
			}else{
				// An adapter built with the no-argument constructor has a null inflater, so no row
				// view can be made.
				return null;
			}
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		if(mDatas != null && mDatas.length()>0){
			try {
				JSONObject jObject = mDatas.getJSONObject(position);
				holder.name.setText(JSONUtils.getString(jObject, "title", ""));
				String url = JSONUtils.getString(jObject, "url", "");
				String pName = StringUtils.getNameByURL(url);
				// A row whose url yields an empty name always gets the normal style. An item whose
				// extracted name equals playing gets the title colour and the playing drawable.
				if(!StringUtils.isEmpty(pName) && playing.equals(pName)){
					holder.name.setTextColor(mContext.getResources().getColor(R.color.color_common_title));
					holder.name.setBackgroundResource(R.drawable.playing);
				}else{
					holder.name.setTextColor(mContext.getResources().getColor(R.color.white_color));
					holder.name.setBackgroundResource(R.drawable.other_movies);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return convertView;
	}
	
	class ViewHolder {
		TextView name;
	}
	private String playing;
	
	/**
	 * With change false, the new name shows only when the list next redraws.
	 */
	public void setPlaying(String play,boolean change){
		playing = play;
		if(change)
			this.notifyDataSetChanged();
	}
}
