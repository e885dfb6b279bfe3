/*
 * Binds the clear-history footer: render sends a tap to the screen, but only when the screen
 * implements OnClearClickListener.
 */
package com.brasaro.user.viewholder;

import android.content.Context;
import android.view.View;

/**
 * The footer of the search history: a tap clears the history through the screen, which
 * implements OnClearClickListener.
 */
public class GoodsSearchFooterViewHolder extends BaViewHolder {

    public interface OnClearClickListener {
        void setOnClearClickListener();
    }

    public GoodsSearchFooterViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void render(final Context context) {
        // With an application context, or a screen that lacks the interface, no listener is set
        // and a tap does nothing.
        if (context instanceof OnClearClickListener) {
            // Each render sets a fresh listener, which replaces the one before.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((OnClearClickListener) context).setOnClearClickListener();
                }
            });
        }
    }
}
