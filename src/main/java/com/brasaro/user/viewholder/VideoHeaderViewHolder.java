/*
 * Sets the header row's text from the value given at construction whenever the row is rendered.
 */
package com.brasaro.user.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/**
 * The header of a video list (videoheaderxiew): its title, or the text it is given.
 */
public class VideoHeaderViewHolder extends BaViewHolder {

    private String text;

    public VideoHeaderViewHolder(View itemView, String text) {
        super(itemView);
        this.text = text;
    }

    @Override
    public void render(Context context) {
        // Null or empty text keeps the layout's title; the item view must be a TextView or the
        // cast throws.
        if (!TextUtils.isEmpty(text)) {
            ((TextView) itemView).setText(text);
        }
    }
}
