/*
 * Wraps the paging footer row, whose item view must be a TextView.
 */
package com.brasaro.user.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * The paging footer (activity_more_list): its text tells whether more rows are loading.
 */
public class FootMoreViewHolder extends BaViewHolder {

    public FootMoreViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * The cast throws ClassCastException if the row is not a TextView.
     */
    public void setText(String text) {
        ((TextView) itemView).setText(text);
    }

    /**
     * render changes nothing; the text only changes through setText.
     */
    @Override
    public void render(Context context) {
    }
}
