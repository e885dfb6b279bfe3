/*
 * Shows the user's contacts in a RecyclerView and lets each row be made the default, edited or
 * deleted through ContactDataModel calls. Items are JsonData objects handed to the
 * HeaderRecyclerViewAdapter base through setObjects, and onBindItemViewHolder reads them back by
 * position. Each bind reads the session token from ACache and captures it, with the row's item, in
 * click listeners on the row and on its edit link. The edit link opens a full-screen PopupWindow
 * whose OK button checks the input and sends the change. Its delete link asks for confirmation in
 * an AlertDialog and then reloads the list.
 */
package com.brasaro.user.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasaro.user.R;
import com.brasaro.user.datamodel.ContactDataModel;
import com.brasaro.user.util.ACache;
import com.brasaro.user.viewholder.BaViewHolder;
import com.karumi.headerrecyclerview.HeaderRecyclerViewAdapter;

import in.srain.cube.request.JsonData;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The generic arguments make the header and footer Context values and the items JsonData; header
 * and footer rows are drawn by BaViewHolder.render.
 */
public class ContactAdapter extends HeaderRecyclerViewAdapter<RecyclerView.ViewHolder, Context, JsonData, Context> {

   public static int LAYOUT_HEADER_DEFAULT = -1;
   public static int LAYOUT_FOOTER_DEFAULT = -1;

   private int showType;
   private int layout_header;
   private int layout_footer;

   private double DownX = 0;


/**
 * Kept alongside the base adapter's own item list; setObjects points both at the same list.
 */
private ArrayList<JsonData> objects;
private Activity activity;

    /**
     * Only stores the arguments; rows are bound from the items the base adapter holds, which
     * arrive through setObjects.
     */
    public ContactAdapter(Activity activity,ArrayList<JsonData> objects, int showType, int layout_header, int layout_footer){
        this.objects = objects;
        this.activity = activity;
        this.showType = showType;
        this.layout_header = layout_header;
        this.layout_footer = layout_footer;
    }

    /**
     * Convenience form that passes showType 0.
     */
    public ContactAdapter(Activity activity, ArrayList<JsonData> objects, int layout_header, int layout_footer){
        this(activity,objects,0,layout_header,layout_footer);
    }

    /**
     * Replaces the list in this field and in the base adapter, whose getItem feeds row binding,
     * then redraws every row.
     */
    public void setObjects(ArrayList<JsonData> objects) {
        this.objects = objects;
        setItems(objects);
        this.notifyDataSetChanged();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_contact_item,parent,false);
        return new ContactViewHolder(v);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    /**
     * Draws the header by passing the Context from getHeader to BaViewHolder.render; the holder
     * passed in must be a BaViewHolder or the cast throws.
     */
    @Override
    protected void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        Context header = getHeader();

        BaViewHolder headerViewHolder = (BaViewHolder) holder;
        headerViewHolder.render(header);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final ContactViewHolder holder = (ContactViewHolder)viewHolder;
        final JsonData item = getItem(position);

        // The token is read once per bind and captured by every listener below, so rows bound
        // earlier keep the token they read.
        final ACache mCache = ACache.get(activity);
        final String token = mCache.getAsString("token");

        holder.me_contact_name.setText((item.optString("default").equals("1") ? "*" : "") + " " + item.optString("name"));
        // Masks the middle digits: "12345678901" becomes "123" + "****" + "8901". The number needs
        // at least 11 characters, or substring throws StringIndexOutOfBoundsException.
        String tel = item.optString("tel");
        String telPrefix = tel.substring(0, 3);
        String telSuffix = tel.substring(7, 11);
        holder.me_contact_tel.setText(telPrefix + "****" + telSuffix);

        // The first row shows the contact image in the link color, and every other row hides it
        // and uses the plain text color. Both branches set every styled view, so a recycled holder
        // keeps no color from its previous row.
        if(position == 0){
            holder.me_contact_image.setVisibility(View.VISIBLE);
            holder.me_contact_name.setText(item.optString("name"));
            holder.me_contact_name.setTextColor(activity.getResources().getColor(R.color.base_href_color));
            holder.me_contact_tel.setTextColor(activity.getResources().getColor(R.color.base_href_color));
            holder.me_contact_edit.setTextColor(activity.getResources().getColor(R.color.base_href_color));
        }else{
            holder.me_contact_image.setVisibility(View.GONE);
            holder.me_contact_name.setText(item.optString("name"));
            holder.me_contact_name.setTextColor(activity.getResources().getColor(R.color.font_333));
            holder.me_contact_tel.setTextColor(activity.getResources().getColor(R.color.font_333));
            holder.me_contact_edit.setTextColor(activity.getResources().getColor(R.color.font_333));
        }

        // Tapping a row whose "default" is "0" asks the server to make it the default and recolors
        // this row only; a tap on a row with any other value does nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //设为默认联系人
                if(item.optString("default").equals("0")){
                  ContactDataModel.getContactdefault(token,item.optString("id"));
                    holder.me_contact_name.setTextColor(activity.getResources().getColor(R.color.base_href_color));
                    holder.me_contact_tel.setTextColor(activity.getResources().getColor(R.color.base_href_color));
                    holder.me_contact_edit.setTextColor(activity.getResources().getColor(R.color.base_href_color));
                }

            }
        });


        holder.me_contact_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Builds the edit form from linkmanedit, filled with the row's current name and
                // number.
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
                ViewGroup menuView =(ViewGroup)inflater.inflate(R.layout.linkmanedit, null,true);
                final EditText nametext = (EditText)menuView.findViewById(R.id.editText1);
                TextView textHow = (TextView)menuView.findViewById(R.id.text_how);
                textHow.setText("编辑联系人");
                nametext.setText(item.optString("name"));
                final EditText teltext = (EditText)menuView.findViewById(R.id.editText2);
                teltext.setText(item.optString("tel"));
                Button contact_concal = (Button)menuView.findViewById(R.id.contact_concal);
                Button contact_ok = (Button)menuView.findViewById(R.id.contact_ok);
                TextView delete_sure = (TextView)menuView.findViewById(R.id.delete_sure);

                // When the row's number equals the cached "tel", which is the user's own number,
                // the number field is locked and the delete link hidden, so that contact can be
                // renamed but not removed.
                if (item.optString("tel").equals(mCache.getAsString("tel"))) {
                    teltext.setEnabled(false);
                    delete_sure.setVisibility(View.GONE);
                }

                // A focusable full-screen popup with a half-transparent black backdrop (alpha
                // 0x80) that closes on outside touches; update applies these settings before it is
                // shown centered in the window of the tapped view.
                final PopupWindow pw = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,true);
                pw.setBackgroundDrawable(new ColorDrawable(0x80000000));
                pw.setOutsideTouchable(true);
                pw.update();
                pw.showAtLocation(v, Gravity.CENTER, 0, 0);

                contact_concal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pw.dismiss();
                    }
                });

                // The checks run in order: empty name, empty number, then a number whose length
                // isn't 11. The first failure shows a toast and leaves the popup open.
                contact_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(nametext.getText().length() == 0){
                            Toast.makeText(activity,"请输入联系人姓名",Toast.LENGTH_SHORT).show();
                        }else if (teltext.getText().length() == 0) {
                            Toast.makeText(activity,"请输入联系人电话",Toast.LENGTH_SHORT).show();
                        }else if (teltext.getText().length() != 11) {
                            Toast.makeText(activity,"请输入正确手机号",Toast.LENGTH_SHORT).show();
                        }else{
                            //编辑的是本人号码时，更新本地缓存
                            if (teltext.getText().toString().equals(mCache.getAsString("tel"))) {
                                mCache.put("mename",nametext.getText().toString());
                                ContactDataModel.getContact(token);
                            }
                            // The edit request goes out only when the row's "zero" field isn't
                            // "1". It carries the token, the row id and the typed name and number.
                            if(!item.optString("zero").equals("1")){
                                HashMap<String, Object> data = new HashMap<String, Object>();
                                data.put("token", token);
                                data.put("id", item.optString("id"));
                                data.put("name", nametext.getText());
                                data.put("tel", teltext.getText());
                                ContactDataModel.getContactedit(data);
                            }

                            // The popup closes only after a save that passes every check.
                            pw.dismiss();
                        }
                    }
                });

                // Closes the popup before asking for confirmation. Confirming deletes the row by
                // id and then calls getContact to refresh, and the cancel button only dismisses
                // the dialog.
                delete_sure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pw.dismiss();
                        new AlertDialog.Builder(activity).setTitle("删除联系人")
                                .setMessage("确认删除该联系人吗？")
                                .setPositiveButton("确定",new DialogInterface.OnClickListener(){
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int whichButton) {
                                                ContactDataModel.getContactdel(token, item.optString("id"));
                                                ContactDataModel.getContact(token);
                                            }
                                        }
                                )
                                .setNegativeButton("取消",null)
                                .show();
                    }
                });


            }
        });

    }

    /**
     * Same as the header: getFooter's Context is rendered by a BaViewHolder, so the cast throws
     * for any other holder type.
     */
    @Override
    protected void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {
        Context footer = getFooter();

        BaViewHolder footerViewHolder = (BaViewHolder) holder;
        footerViewHolder.render(footer);

    }

    /**
     * Looks up the row views once per inflated item, so binding needs no findViewById calls.
     */
    public static class ContactViewHolder extends RecyclerView.ViewHolder{

        protected TextView me_contact_name;
        protected TextView me_contact_tel;
        protected TextView me_contact_edit;
        protected RelativeLayout me_contact_rl;
        protected ImageView me_contact_image;
        public ContactViewHolder(View convertView){
            super(convertView);
            me_contact_name = (TextView)convertView.findViewById(R.id.me_contact_name);
            me_contact_tel = (TextView)convertView.findViewById(R.id.me_contact_tel);
            me_contact_edit = (TextView)convertView.findViewById(R.id.me_contact_edit);
            me_contact_rl = (RelativeLayout)convertView.findViewById(R.id.me_contact_rl);
            me_contact_image = (ImageView)convertView.findViewById(R.id.contact_image);
        }
    }
}
