/*
 * Shows each element of a JsonData array as one row in a RecyclerView, with activity_school_title
 * inflated per row and the element's title as the only text. The row count comes from the array
 * length, and a null array gives zero rows.
 */
package com.brasaro.user.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brasaro.user.R;

import in.srain.cube.request.JsonData;

public class GetSchoolTopAdapter extends RecyclerView.Adapter<GetSchoolTopAdapter.ViewHolder>{

    private JsonData objects;

    private Activity activity;

    private int showType;
    public GetSchoolTopAdapter(Activity activity, JsonData objects) {
        this(activity,objects,0);
    }
    /**
     * The two-argument constructor passes showType 0.
     */
    public GetSchoolTopAdapter(Activity activity, JsonData objects,int showType) {
        this.objects = objects;
        this.activity = activity;
        this.showType = showType;
    }


    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_school_title, parent, false);
        return new ViewHolder(v);
    }
    @Override
    public int getItemCount() {
        return objects==null?0:objects.length();
    }
@Override
public void onBindViewHolder(ViewHolder holder, final int position) {
        // optJson reads the array element at this index, and the row's text comes from that
        // element's title field.
        final JsonData item = objects.optJson(position);
        holder.list_edu.setText(item.optString("title"));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {
    }
});


}

    public static class ViewHolder extends RecyclerView.ViewHolder {
        protected TextView list_edu;
        public ViewHolder(View convertView) {
            super(convertView);
            list_edu = (TextView) convertView
                    .findViewById(R.id.list_edu);

        }
    }

}
