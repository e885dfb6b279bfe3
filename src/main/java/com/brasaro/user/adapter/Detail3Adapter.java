/*
 * List adapter that shows at most one row: the single comment object it was given, drawn with the
 * comments item layout for its contents, nickname and creation time.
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

/**
 * Shows the latest comment of a goods detail: its contents, nickname and time.
 */
public class Detail3Adapter extends BaseAdapter {

    private Context context;
    private JsonData objects;

    public Detail3Adapter(Context context, JsonData objects) {
        this.context = context;
        this.objects = objects;
    }

    @Override
    public int getCount() {
        // One row when the object has a contents field and none otherwise, so a comment object
        // without contents leaves the list empty.
        return objects.has("contents") ? 1 : 0;
    }

    @Override
    public Object getItem(int position) {
        // Every position returns the same object, since the only position that can exist is 0.
        return objects;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; the three texts below are set on every call,
        // whichever row comes in.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_comments_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.me_comments_contents)).setText(objects.optString("contents"));
        ((TextView) convertView.findViewById(R.id.me_comments_nickname)).setText(objects.optString("nickname"));
        ((TextView) convertView.findViewById(R.id.me_comments_created_at)).setText(objects.optString("created_at"));
        return convertView;
    }
}
