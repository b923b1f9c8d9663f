/*
 * Lists local videos from VideoBitmapEntity objects. Each row shows a thumbnail loaded by the
 * shared ImageLoader from a file path, the name, the size converted by VideoTimeChange.bytes2kb
 * and the duration formatted by VideoTimeChange.formatDuration. getView builds every row from
 * scratch, and initializeViews fills it in.
 */
package com.belrovia.media.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belrovia.media.utils.RoundImageView;
import com.belrovia.media.utils.VideoBitmapEntity;
import com.belrovia.media.utils.VideoTimeChange;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.demo.R;

/**
 * 本地所有视图的列表
 */
@SuppressLint({ "InflateParams", "ViewHolder" })
public class VideodetailListviewAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater layoutInflater;

	private List<VideoBitmapEntity> objects = new ArrayList<VideoBitmapEntity>();

	public VideodetailListviewAdapter(Context context,List<VideoBitmapEntity> objects) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		this.objects = objects;
	}

	public int getCount() {
		return objects.size();
	}

	public VideoBitmapEntity getItem(int position) {
		return objects.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	// convertView is ignored and a new row is inflated on each call. The holder is stored in the
	// tag and read back at once, so no row is recycled and each bind repeats the findViewById
	// lookups.
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = layoutInflater.inflate(R.layout.newcluedetail_listview,
				null);
		ViewHolder holder = new ViewHolder();
		holder.imgv = (RoundImageView) convertView.findViewById(R.id.imgv);
		holder.tv = (TextView) convertView.findViewById(R.id.tv);
		holder.size = (TextView) convertView.findViewById(R.id.video_size);
		holder.duration = (TextView) convertView
				.findViewById(R.id.video_time_long);
		convertView.setTag(holder);
		initializeViews(getItem(position),
				(ViewHolder) convertView.getTag());
		return convertView;
	}

	protected class ViewHolder {
	    private RoundImageView imgv;
		private TextView tv, size, duration;
	}

	private void initializeViews(VideoBitmapEntity object, ViewHolder holder) {
		ImageLoader.getInstance().displayImage("file://"+ object.getUri_thumb(), holder.imgv);
		holder.tv.setText(object.getName());
		// Concatenating with an empty string turns whatever bytes2kb returns into text for
		// setText.
		holder.size.setText(""+VideoTimeChange.bytes2kb(object.getSize()));
		holder.duration.setText(VideoTimeChange.formatDuration(object.getDuration()));

	}

	// Replaces the list and returns the same reference. It does not call notifyDataSetChanged
	// itself.
	public List<VideoBitmapEntity> setObjects(List<VideoBitmapEntity> objects) {
		this.objects = objects;
		return objects;
	}

}
