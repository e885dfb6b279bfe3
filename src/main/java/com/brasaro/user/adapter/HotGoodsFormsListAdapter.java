/*
 * Fills a list with small goods cards from JsonData items, each showing an image, name, tags and
 * price. A tap on a card's "goods" layout is passed to the SellFormsClick callback with the item's
 * good_id, so the caller decides what happens next. getCount reads the adapter's own reference to
 * the list.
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
import in.srain.cube.util.LocalDisplay;
import com.bumptech.glide.Glide;

import in.srain.cube.request.JsonData;

import java.util.List;

public class HotGoodsFormsListAdapter extends ArrayAdapter<JsonData> {
    private int mResourceId;
    private List<JsonData> objects;
    private SellFormsClick click;

    public HotGoodsFormsListAdapter(Context context, int resource, List<JsonData> objects, SellFormsClick click) {
        super(context, resource, objects);
        mResourceId = resource;
        this.objects = objects;
        this.click = click;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final JsonData item = getItem(position);

        // Inflates a new row on every call, with no parent attached.
        View view = LayoutInflater.from(parent.getContext()).inflate(mResourceId, null);
        ImageView goods_img = (ImageView) view.findViewById(R.id.little_goods_img);
        TextView goods_name = (TextView) view.findViewById(R.id.little_goods_name);
        TextView goods_tag = (TextView) view.findViewById(R.id.little_goods_tag);
        TextView goods_price = (TextView) view.findViewById(R.id.little_goods_price);
        goods_name.setText(item.optString("name"));
        RelativeLayout goods = (RelativeLayout) view.findViewById(R.id.goods);
        Glide.with(getContext())
                .load(item.optString("goods_img"))
                .override(LocalDisplay.SCREEN_WIDTH_PIXELS * 3 / 10, LocalDisplay.SCREEN_WIDTH_PIXELS * 2 / 10)
                .placeholder(R.drawable.defaule_hui_small)
                .into(goods_img);
        goods_price.setText("￥" + item.optString("price"));
        goods_tag.setText("标签：" + item.optString("goods_tags"));
        goods_name.setText(item.optString("name"));

        goods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click.sellFormOnClick(item.optString("good_id"));
            }
        });

        return view;
    }

    @Override
    public int getCount() {
        // Returns 0 for a null list, so an adapter built without data shows no rows.
        return objects == null ? 0 : objects.size();
    }

    /**
     * Callers implement this interface to receive the good_id of the tapped card.
     */
    public interface SellFormsClick {
        void sellFormOnClick(String goods_id);
    }
}
