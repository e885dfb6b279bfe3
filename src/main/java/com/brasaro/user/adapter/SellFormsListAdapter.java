/*
 * Binds each JsonData item to a row with a name, a price string and one button whose label is
 * shared by every row. When buttonOver is "1", each button gets the over-shape background and no
 * click listener. Otherwise a tap reports the row's position to the SellFormsClick callback, so
 * the receiver must look the item up itself.
 */
package com.brasaro.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.brasaro.user.R;

import in.srain.cube.request.JsonData;

import java.util.List;

public class SellFormsListAdapter extends ArrayAdapter<JsonData> {

	private int mResourceId;
	private List<JsonData> objects;
	private SellFormsClick click;
	private String buttonOver;
	private String buttonName;

	public SellFormsListAdapter(Context context, int resource, List<JsonData> objects, SellFormsClick click, 
			String buttonOver, String buttonName) {
		super(context, resource, objects);
		mResourceId = resource;
		this.objects = objects;
		this.click = click;
		this.buttonOver = buttonOver;
		this.buttonName = buttonName;
	}

	/**
	 * position is final so the anonymous listener can capture it for this row.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		JsonData item = getItem(position);
		View view = LayoutInflater.from(parent.getContext()).inflate(mResourceId,null);
		TextView sell_form_name = (TextView) view.findViewById(R.id.sell_form_name);
		sell_form_name.setText(item.optString("name"));
		TextView sell_form_price = (TextView) view.findViewById(R.id.sell_form_price);
		sell_form_price.setText(item.optString("strprice"));
		Button sell_form_btn = (Button) view.findViewById(R.id.sell_form_btn);
		sell_form_btn.setText(buttonName);
		// Only the exact string "1" marks buttons as over; any other value leaves them clickable.
		if(buttonOver.equals("1")){
			sell_form_btn.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.button_over_shape));
		}else{
			sell_form_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					click.sellFormOnClick(position);
				}
			});
		}
		return view;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows instead of throwing.
		return objects == null ? 0 : objects.size();
	}

	public interface SellFormsClick {
		void sellFormOnClick(int position);
	}

}
