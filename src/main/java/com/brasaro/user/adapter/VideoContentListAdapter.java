/*
 * Lists the videos in a JsonData array, each row showing a 1-based number with the video name and
 * a play count. Rows reuse views through an ItemHolder stored in the view's tag.
 */
package com.brasaro.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brasaro.user.R;

import in.srain.cube.request.JsonData;

public class VideoContentListAdapter extends BaseAdapter {
	private Context context;
	private JsonData objects;
	 
	public VideoContentListAdapter(Context context,JsonData objects) {
		super();
		this.context = context;
		this.objects=objects;
	}

	@Override
	public int getCount() {
		// The array must not be null, because the count calls length() on it directly.
		return objects.length();
	}

	@Override
	public Object getItem(int position) {
		// The position itself is returned as the item, and getItemId returns 0 for every row.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder itemHolder;
		// A new row is inflated and tagged with its holder. A recycled row gets its holder back
		// from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_videodetaillist_item, null);
			itemHolder = new ItemHolder();
			itemHolder.video_name=(TextView)convertView.findViewById(R.id.video_name);
			itemHolder.video_num=(TextView)convertView.findViewById(R.id.video_num);
			
			convertView.setTag(itemHolder);
		} else {
			itemHolder = (ItemHolder) convertView.getTag();
		}
		// Numbering starts at 1, so position 0 with name "Intro" shows "1.Intro".
		int i=position+1;
		itemHolder.video_name.setText(i + "." +objects.optJson(position).optString("video_name"));
		itemHolder.video_num.setText("播放 ："+objects.optJson(position).optString("total"));
		return convertView;
	}
	
	class ItemHolder {
		public TextView video_name;
		public TextView video_num;
	}
	
	
}
