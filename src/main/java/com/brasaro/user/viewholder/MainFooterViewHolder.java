/*
 * A footer holder whose only setting is the visibility it is given at construction.
 */
package com.brasaro.user.viewholder;

import android.content.Context;
import android.view.View;

/**
 * The footer row of a list (mainfooterview): the end-of-list text, shown with the given
 * visibility.
 */
public class MainFooterViewHolder extends BaViewHolder {

    public MainFooterViewHolder(View itemView) {
        // Without a visibility argument, the footer is shown.
        this(itemView, View.VISIBLE);
    }

    public MainFooterViewHolder(View itemView, int visibility) {
        super(itemView);
        // Visibility is set once, here; render leaves it alone, so View.GONE keeps the footer
        // hidden for the holder's whole life.
        itemView.setVisibility(visibility);
    }

    @Override
    public void render(Context context) {
    }
}
