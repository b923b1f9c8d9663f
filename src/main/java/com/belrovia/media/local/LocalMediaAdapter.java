/*
 * Feeds a list of video entries to a list view, inflating one block layout per row and keeping a
 * BlockViewHolder on each view as its tag. bind reads the entries from setItems and the cache and
 * placeholder from setCache. A row shows the entry's bitmap only when its thumbnail state is 1 and
 * the bitmap is not recycled, and the launcher icon otherwise. Later repaints go through
 * scheduleUpdate, which hands a holder to the Handler so showThumbnail runs on the Handler's
 * thread.
 */
package com.belrovia.media.local;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrovia.media.utils.RoundImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

import tv.danmaku.ijk.media.demo.R;

/**
 * Adapter for the local video list.
 */

public class LocalMediaAdapter extends BaseAdapter{
	/** Videos this adapter represents. */
	private List<LocalPlayListsActivity.VideoEntry> items = new ArrayList<LocalPlayListsActivity.VideoEntry>();
	/** Inflates the layout of a single block. */
	private LayoutInflater inflater;
	/**
	 * One holder is added per inflated view and recycled views reuse theirs, so the size follows
	 * views created, not rows.
	 */
	private List<BlockViewHolder> holders = new ArrayList<BlockViewHolder>();
	private Bitmap placeholder = null;
	private Hashtable<Integer,Bitmap> thumbnailCache = null;
	private Drawable defaultThumbnail;

	public LocalMediaAdapter(Context c){
		defaultThumbnail =  c.getResources().getDrawable(R.drawable.ic_launcher);
		inflater = LayoutInflater.from(c);
	}
	
	public void refresh(){
	}
	
	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * the adapter; obj must be a BlockViewHolder.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			BlockViewHolder holder =  ((BlockViewHolder)msg.obj);
			holder.showThumbnail();
		}
	};

	public void scheduleUpdate(BlockViewHolder holder){
		Message message = new Message();
		message.obj = holder;
		handler.sendMessage(message);
	}

	public void setCache(Hashtable<Integer,Bitmap> cache, Bitmap placeholder){
		thumbnailCache = cache;
		this.placeholder = placeholder;
	}
	
	public void setItems(List<LocalPlayListsActivity.VideoEntry> items){
		this.items = items;
	}
	
	/**
	 * Returns a copy ordered by the position each holder last bound; the list itself stays in
	 * creation order.
	 */
	public Object[] getSortedHolders(){
		Object[] sorted = holders.toArray();
		if(sorted != null){
			Arrays.sort(sorted, new ItemComparator());
		}
		return sorted;
	}

	public class ItemComparator implements Comparator{
		@Override
		public int compare(Object obj1, Object obj2) {
			// A null on either side compares as equal; positions 2 and 5 give -1, so lower rows
			// come first.
			if(obj1 != null && obj2 != null) {
				BlockViewHolder holder1  = (BlockViewHolder)obj1;
				BlockViewHolder holder2 = (BlockViewHolder)obj2;
				if (holder1.position < holder2.position) {
					return -1;
				} else if (holder1.position == holder2.position) {
					return 0;
				} else {
					return 1;
				}
			}
			return 0;
		}
	}
	
	public class BlockViewHolder {
		public Bitmap thumbnail;
		public boolean usesDefault;
		public int position;
		public boolean highlighted;
		public LocalPlayListsActivity.VideoEntry item;
		private RoundImageView thumbnailView;
		private TextView nameView;
		private TextView durationView;
		private TextView sizeView;
		int tint = Color.argb(255, 85, 86, 90);

		public BlockViewHolder(View v) {
			thumbnailView = (RoundImageView) v.findViewById(R.id.block_thumbnail);
			nameView = (TextView) v.findViewById(R.id.block_name);
			durationView = (TextView) v.findViewById(R.id.block_duration);
			sizeView = (TextView) v.findViewById(R.id.block_size);
		}

		public void showThumbnail(){
			// Unlike bind, this never falls back to the default drawable, so a recycled bitmap
			// leaves the current image in place.
			if(1==item.videoInfo.getThumbnailState() && thumbnail != null){
				if(!thumbnail.isRecycled()){
					thumbnailView.setImageBitmap(thumbnail);
				}
			}
		}

		/**
		 * Runs for fresh and recycled views alike, so every shown field is set here to replace the
		 * previous row's data. ellipsize gets 60 when Utils2.isUnsupported returns true and 22
		 * otherwise.
		 */
		public void bind(int position) {
			this.position = position;
			item = items.get(position);
			if(1==item.videoInfo.getThumbnailState()) {
				thumbnail = item.videoInfo.loadThumbnail(false, thumbnailCache, placeholder);
				if (!thumbnail.isRecycled()) {
					thumbnailView.setImageBitmap(thumbnail);
					usesDefault = false;
				} else {
					thumbnailView.setImageDrawable(defaultThumbnail);
					usesDefault = true;
				}
			} else {
				thumbnailView.setImageDrawable(defaultThumbnail);
				usesDefault = true;
			}
			String name = LocalPlayListsActivity.Utils2.isUnsupported() ?
					LocalPlayListsActivity.Utils2.ellipsize(item.title, 60) : LocalPlayListsActivity.Utils2.ellipsize(item.title, 22);
			nameView.setText(name);
			durationView.setText(item.durationText);
			sizeView.setText(item.mediaStatus);
			Log.v("WUYA", "LocalDisplayListAdapter L183 VideoWorkItem.isHighlight is ???? == " + item.thumbLoaded);
			if(item.thumbLoaded){
				highlighted = true;
			} else {
				highlighted = false;
			}
		}

	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view already carries its holder as its tag and only rebinds it.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.local_list_block, null);
			BlockViewHolder holder = new BlockViewHolder(convertView);
			holder.bind(position);
			convertView.setTag(holder);
			holders.add(holder);
		} else {
			BlockViewHolder holder = (BlockViewHolder) convertView.getTag();
			holder.bind(position);
		}
		return convertView;
	}
}
