/*
 * Shows a list of goods in a ListView-style adapter, each row with the name and a price prefixed
 * with ￥. Tapping a row's "goods" layout passes that item's good_id to the GoodsFormsClick
 * callback.
 */
package com.brasaro.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasaro.user.R;

import in.srain.cube.request.JsonData;

import java.util.List;

public class TeaGoodsFormsListAdapter extends ArrayAdapter<JsonData> {
    private int mResourceId;
    private List<JsonData> objects;
    private GoodsFormsClick click;
    public TeaGoodsFormsListAdapter(Context context, int resource, List<JsonData> objects,GoodsFormsClick click) {
        super(context, resource, objects);
        mResourceId = resource;
        this.objects = objects;
        this.click = click;
    }

    @Override
    public int getCount(){
        return objects == null ? 0 : objects.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final JsonData item = getItem(position);
        // A new row is inflated from mResourceId on every call, with no parent given.
        View view = LayoutInflater.from(parent.getContext()).inflate(mResourceId,null);
        TextView goods_name = (TextView) view.findViewById(R.id.tea_goods_name);
        TextView goods_price = (TextView) view.findViewById(R.id.tea_goods_price);
        goods_name.setText(item.optString("name"));
        RelativeLayout goods = (RelativeLayout)view.findViewById(R.id.goods);
        // For example, a price of "12" is shown as "￥12".
        goods_price.setText("￥"+item.optString("price"));
         goods.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 // Passes the item's "good_id" field to the callback as a string.
                 click.GoodsFormsClick(item.optString("good_id"));
             }
         });
        return view;
    }

    public interface GoodsFormsClick {
        void GoodsFormsClick(String good_id);
    }
}
