/*
 * Shows a list of contacts, held as JsonData, in a RecyclerView that supports a header and a
 * footer. Each row shows the name and a masked phone number, and the first row is drawn in the
 * link colour with its image shown. Tapping a row whose "default" field is "0" sends a set-default
 * request through ContactDataModel and recolours that row. The edit link opens a full-screen popup
 * where the name and phone can be changed or the contact deleted. Each of these requests sends the
 * "token" string that the bind step reads from ACache.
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
 * Header and footer data are typed as Context and each row's item as JsonData, so getHeader,
 * getFooter and getItem return those types.
 */
public class SignupContactAdapter extends HeaderRecyclerViewAdapter<RecyclerView.ViewHolder, Context, JsonData, Context>  {
    private ArrayList<JsonData> objects;
    private Activity activity;
    private int showType;
    private int layout_header;
    private int layout_footer;
    public static int LAYOUT_HEADER_DEFAULT = -1;
    public static int LAYOUT_FOOTER_DEFAULT = -1;
    private double DownX = 0;


    /**
     * The constructor only stores the list in the field, and rows are bound from the base
     * adapter's items through getItem. setObjects is what hands a list to the base class through
     * setItems.
     */
    public SignupContactAdapter(Activity activity, ArrayList<JsonData> objects, int showType, int layout_header, int layout_footer) {
        this.objects = objects;
        this.activity = activity;
        this.showType = showType;
        this.layout_header = layout_header;
        this.layout_footer = layout_footer;
    }
    /**
     * Delegates to the full constructor with showType set to 0.
     */
    public SignupContactAdapter(Activity activity, ArrayList<JsonData> objects,int layout_header, int layout_footer) {
        this(activity, objects, 0, layout_header, layout_footer);
    }

    /**
     * Replaces both the field and the base adapter's items, then redraws every row, because
     * notifyDataSetChanged carries no range.
     */
    public void setObjects(ArrayList<JsonData> objects) {
        this.objects = objects;
        setItems(objects);
        notifyDataSetChanged();
    }

    /**
     * Caches the row's views from activity_contact_item once, so binding does no findViewById
     * lookups.
     */
    public static class ContactViewHolder extends RecyclerView.ViewHolder {
        protected TextView me_contact_name,me_contact_tel,me_contact_edit;
        protected RelativeLayout me_contact_rl;
        protected ImageView me_contact_image;
        public ContactViewHolder(View convertView) {
            super(convertView);

            me_contact_name = (TextView) convertView.findViewById(R.id.me_contact_name);
            me_contact_tel = (TextView) convertView.findViewById(R.id.me_contact_tel);
            me_contact_edit = (TextView) convertView.findViewById(R.id.me_contact_edit);
            me_contact_rl = (RelativeLayout)convertView.findViewById(R.id.me_contact_rl);
            me_contact_image = (ImageView)convertView.findViewById(R.id.contact_image);
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup, int viewType) {
        return null;
    }


    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.activity_contact_item, viewGroup, false);
        return new ContactViewHolder(v);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup viewGroup, int viewType) {
        return null;
    }


    @Override
    protected void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The header holder must be a BaViewHolder, or the cast throws ClassCastException.
        Context header = getHeader();
        BaViewHolder headerViewHolder = (BaViewHolder) viewHolder;
        headerViewHolder.render(header);
    }


    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final ContactViewHolder holder = (ContactViewHolder) viewHolder;
        final JsonData item = getItem(position);

        // The cache is read on every bind, and the final token is captured by the click listeners
        // below, so a listener uses the token that was present when the row was bound.
        final ACache mCache = ACache.get(activity);
        final String token = mCache.getAsString("token");
        // Masks the middle digits of the phone number
        String head = item.optString("tel").substring(0, 3);
        // Keeps characters 0–2 and 7–10, so "12345678901" becomes "123****8901". A tel shorter
        // than 11 characters makes substring throw StringIndexOutOfBoundsException.
        String tail = item.optString("tel").substring(7, 11);
        holder.me_contact_tel.setText(head + "****" + tail);
        // Both branches set the visibility and all three colours, because a recycled holder still
        // has the styling from its previous row.
        if (position == 0) {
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

        // Only a contact whose "default" is "0" triggers the request. This recolours only the
        // tapped row, and the other rows keep their colours until they are bound again.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.optString("default").equals("0")) {
                    ContactDataModel.getContactdefault(token, item.optString("id"));
                    holder.me_contact_name.setTextColor(activity.getResources().getColor(R.color.base_href_color));
                    holder.me_contact_tel.setTextColor(activity.getResources().getColor(R.color.base_href_color));
                    holder.me_contact_edit.setTextColor(activity.getResources().getColor(R.color.base_href_color));
                }
            }
        });

        holder.me_contact_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                LayoutInflater inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // With a null root, LayoutInflater ignores attachToRoot and returns the inflated
                // layout itself.
                ViewGroup menuView = (ViewGroup) inflater.inflate(R.layout.linkmanedit, null,
                        true);
                final EditText nametext = (EditText)menuView.findViewById(R.id.editText1);
                TextView texthow = (TextView)menuView.findViewById(R.id.text_how);
                texthow.setText("编辑联系人");
                nametext.setText(item.optString("name"));
                final EditText teltext = (EditText)menuView.findViewById(R.id.editText2);
                teltext.setText(item.optString("tel"));
                Button contact_concal = (Button)menuView.findViewById(R.id.contact_concal);
                Button contact_ok = (Button)menuView.findViewById(R.id.contact_ok);
                TextView delete_sure = (TextView)menuView.findViewById(R.id.delete_sure);
                // When the contact's tel equals the cached "tel", the phone field is locked and
                // the delete link is hidden, so that entry can only be renamed.
                if(item.optString("tel").equals(mCache.getAsString("tel"))){
                    teltext.setEnabled(false);
                    delete_sure.setVisibility(View.GONE);
                }

                // The final true makes the popup focusable, so its EditTexts can take keyboard
                // input.
                final PopupWindow pw = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, true);
                // A background drawable together with setOutsideTouchable lets a tap outside the
                // popup dismiss it.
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
                contact_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The checks run in order: empty name, empty tel, then a tel length other
                        // than 11. Only the length is checked, not whether the characters are
                        // digits.
                        if(nametext.getText().length()==0){
                            Toast.makeText(activity, "请输入联系人姓名",
                                    Toast.LENGTH_SHORT).show();
                        }else if(teltext.getText().length()==0){
                            Toast.makeText(activity, "请输入联系人电话",
                                    Toast.LENGTH_SHORT).show();
                        }else if(teltext.getText().length()!=11){
                            Toast.makeText(activity, "请输入正确手机号",
                                    Toast.LENGTH_SHORT).show();
                        }else{
                            // If the saved tel equals the cached own number, the new name is
                            // cached as "mename" and the contact list is requested again.
                            if(teltext.getText().toString().equals(mCache.getAsString("tel"))) {
                                mCache.put("mename", nametext.getText().toString());
                                ContactDataModel.getContact(token);
                            }
                            // The edit request is skipped when the item's "zero" field is "1". The
                            // map holds the Editable objects returned by getText(), not Strings.
                            if(!item.optString("zero").equals("1")) {
                                HashMap<String, Object> data = new HashMap<String, Object>();
                                data.put("token", token);
                                data.put("id", item.optString("id"));
                                data.put("name", nametext.getText());
                                data.put("tel", teltext.getText());
                                ContactDataModel.getContactedit(data);
                            }
                            // The popup closes after any input that passes validation, whether or
                            // not an edit request was sent.
                            pw.dismiss();

                        }
                    }
                });
                delete_sure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The popup closes before the confirm dialog opens. The negative button
                        // has a null listener, so it only dismisses the dialog.
                        pw.dismiss();
                        new AlertDialog.Builder(activity)
                                .setTitle("删除联系人")
                                .setMessage("确认移除该联系人吗？")
                                .setPositiveButton("确认移除", new
                                        DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                ContactDataModel.getContactdel(token, item.optString("id"));
                                            }
                                        }).setNegativeButton("我再想想", null).show();
                    }
                });
            }
        });

    }

    @Override
    protected void onBindFooterViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Context footer = getFooter();
        // Like the header, the footer holder must be a BaViewHolder for this cast to succeed.
        BaViewHolder footerViewHolder = (BaViewHolder) viewHolder;
        footerViewHolder.render(footer);
    }
}
