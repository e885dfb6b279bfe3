/*
 * A footer holder whose content comes entirely from its layout.
 */
package com.brasaro.user.viewholder;

import android.content.Context;
import android.view.View;

/**
 * The footer of the home list (main_footer_list): its label title, as the layout gives it.
 */
public class MainFooterLabelViewHolder extends BaViewHolder {

    public MainFooterLabelViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * render sets nothing, so rebinding leaves the row as it is.
     */
    @Override
    public void render(Context context) {
    }
}
