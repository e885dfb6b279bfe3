/*
 * Lists the entries of a JSON array as text rows for picking an option, with one extra row at
 * position 0. The label of that extra row depends on the name of the array's first entry. A tap
 * reports the adapter position through setOnItemClick3 on the listener given at construction, so
 * position 0 is the extra row and position n is array entry n-1.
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

public class Search3Adapter extends RecyclerView.Adapter<Search3Adapter.ViewHolder> {
    private JsonData objects;
    private Activity activity;
    private OnItemClickLitener onItemClick;

    public Search3Adapter(Activity activity, JsonData objects,OnItemClickLitener onItemClick) {
        this.objects = objects;
        this.activity = activity;
        this.onItemClick=onItemClick;
    }

    public void setObjects(JsonData objects) {
        this.objects = objects;
        this.notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_search_item3, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The extra row takes position 0, so row n shows array entry n-1. For example, row 2 shows
        // entry 1.
        final JsonData item = objects.optJson(position-1);
        if(position==0){
            // Compares the first entry's name with a fixed string to choose between two labels for
            // the extra row.
            if(objects.optJson(position).optString("name").equals("距离优先")){
                holder.all_search_name.setText("默认排序");
            }else{
                holder.all_search_name.setText("全部");
            }
        }else{
            holder.all_search_name.setText(item.optString("name"));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports only the position. Unlike Search2Adapter, this adapter marks no row as
                // selected.
                onItemClick.setOnItemClick3(position);

            }
        });

    }


    static public class ViewHolder extends RecyclerView.ViewHolder {
        protected TextView all_search_name;

        public ViewHolder(View convertView) {
            super(convertView);
            all_search_name = (TextView) convertView.findViewById(R.id.all_search_name);
        }
    }


    @Override
    public int getItemCount() {
        // Counts one row per array entry plus the extra first row; with null data the list is
        // empty.
        return objects==null?0:(objects.length()+1);
    }

    public interface OnItemClickLitener
    {
        void setOnItemClick3(int position);
    }
}
