/*
 * Loads the topic image URL given at construction into the header row with Glide each time the row
 * is rendered.
 */
package com.brasaro.user.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * The header of a special-topic list (specialheaderview): the topic's image.
 */
public class SpecialHeaderViewHolder extends BaViewHolder {

    private String imagestr;

    public SpecialHeaderViewHolder(View itemView, String imagestr) {
        super(itemView);
        this.imagestr = imagestr;
    }

    @Override
    public void render(Context context) {
        // A null or empty URL skips loading, which leaves whatever the layout shows.
        if (!TextUtils.isEmpty(imagestr)) {
            // The load uses the row's own context, and the item view must be an ImageView or the
            // cast throws.
            Glide.with(itemView.getContext()).load(imagestr).into((ImageView) itemView);
        }
    }
}
