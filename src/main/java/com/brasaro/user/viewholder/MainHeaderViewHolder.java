/*
 * A header holder whose content comes entirely from its layout.
 */
package com.brasaro.user.viewholder;

import android.content.Context;
import android.view.View;

/**
 * The header row of a list (mainheaderview): its title, as the layout gives it.
 */
public class MainHeaderViewHolder extends BaViewHolder {

    public MainHeaderViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * render sets nothing, so rebinding leaves the row as it is.
     */
    @Override
    public void render(Context context) {
    }
}
