/*
 * A header holder whose content comes entirely from its layout.
 */
package com.brasaro.user.viewholder;

import android.content.Context;
import android.view.View;

/**
 * The header row of the message and card-bag lists, as its layout gives it.
 */
public class MessageHeaderViewHolder extends BaViewHolder {

    public MessageHeaderViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * render sets nothing, so rebinding leaves the row as it is.
     */
    @Override
    public void render(Context context) {
    }
}
