/*
 * Fills a list of comment rows from a JsonData array, one row per array element. getView reuses
 * recycled rows through an ItemHolder kept in the view's tag, then fills in the content, the
 * author and an optional "@" reply target.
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

public class EduCommentDetailAdapter extends BaseAdapter {

    private Context context;
    private JsonData objects;


    public EduCommentDetailAdapter(Context context,JsonData objects){
        this.context = context;
        this.objects = objects;
    }

    @Override
    public int getCount() {
        return objects.length();
    }

    /**
     * Returns the position itself, not the JSON element; getView reads the element straight from
     * the array.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        JsonData itemdata  = objects.optJson(position);

        ItemHolder itemHolder = null;

        // Views are inflated and looked up only for a new row; a recycled row gets its holder back
        // from the tag.
        if(convertView == null){

            convertView = LayoutInflater.from(context).inflate(
                    R.layout.activity_art_comments_item, null);

            itemHolder = new ItemHolder();

            itemHolder.nickname = (TextView) convertView
                    .findViewById(R.id.me_comments_nickname);
            itemHolder.contents = (TextView) convertView
                    .findViewById(R.id.me_comments_contents);
            itemHolder.reply_name=(TextView)convertView.findViewById(R.id.reply_name);

            convertView.setTag(itemHolder);

        }else{
            itemHolder = (ItemHolder) convertView.getTag();
        }

        itemHolder.contents.setText(itemdata.optString("content"));
        // A "pname" equal to the text "null" means there is no reply target, so the "@name" label
        // is hidden. Any other value, even an empty one, shows it.
        if(!itemdata.optString("pname").equals("null")){
            itemHolder.reply_name.setVisibility(View.VISIBLE);
            itemHolder.reply_name.setText("@"+itemdata.optString("pname"));
            itemHolder.nickname.setText(itemdata.optString("name"));
        }else{
            itemHolder.reply_name.setVisibility(View.GONE);
            itemHolder.nickname.setText(itemdata.optString("name"));
        }

        return convertView;
    }

    class ItemHolder{
        public TextView contents;
        public TextView nickname;
        public TextView reply_name;
    }
}
