/*
 * Binds each JsonData item to a freshly inflated row that shows an image, a name, a tag and a
 * price, and forwards taps on the row's goods area to the SellFormsClick callback given at
 * construction. Fields are read with optString, and the row count follows the stored list rather
 * than the adapter's own copy.
 */
package com.brasaro.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasaro.user.R;
import com.squareup.picasso.Picasso;

import in.srain.cube.request.JsonData;
import in.srain.cube.util.LocalDisplay;

import java.util.List;

public class OrgImageListAdapter extends ArrayAdapter<JsonData> {

	private int mResourceId;
	private List<JsonData> objects;
	private SellFormsClick click;

	public OrgImageListAdapter(Context context, int resource, List<JsonData> objects,
			SellFormsClick click) {
		super(context, resource, objects);
		mResourceId = resource;
		this.objects = objects;
		this.click = click;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// item is final so the click listener below can capture it and report this row's good_id
		// when tapped.
		final JsonData item = getItem(position);
		View view = LayoutInflater.from(parent.getContext()).inflate(mResourceId,null);
		ImageView goods_img = (ImageView) view.findViewById(R.id.favorite_img);
		TextView goods_name = (TextView) view.findViewById(R.id.favorite_name);
		TextView goods_tag = (TextView) view.findViewById(R.id.favorite_tag);
		TextView goods_price = (TextView) view.findViewById(R.id.favorite_area);
		goods_name.setText(item.optString("name"));
		RelativeLayout goods = (RelativeLayout) view.findViewById(R.id.goods);
		// The image is resized to 30% by 20% of screen width, e.g. 324 by 216 pixels on a
		// 1080-pixel-wide screen; the default goods drawable shows while loading and on failure.
		Picasso.with(getContext()).load(item.optString("goods_img")).placeholder(R.drawable.goods_default_img)
	       .error(R.drawable.goods_default_img).resize(LocalDisplay.SCREEN_WIDTH_PIXELS*3/10, LocalDisplay.SCREEN_WIDTH_PIXELS*2/10).into(goods_img);
		// Price and tag are shown after fixed text prefixes.
		goods_price.setText("￥"+item.optString("price"));
		goods_tag.setText("标签："+item.optString("goods_tags"));
		goods_name.setText(item.optString("name"));
		
		goods.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				click.sellFormOnClick(item.optString("good_id"));
			}
		});
		return view;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows instead of throwing.
		return objects == null ? 0 : objects.size();
	}

	/**
	 * The receiver gets the tapped item's "good_id" string, not its position.
	 */
	public interface SellFormsClick {
		void sellFormOnClick(String itemId);
	}

}
