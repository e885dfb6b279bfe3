/*
 * Gives header and footer rows a single render(Context) call, so an adapter can bind any of them
 * without knowing the type.
 */
package com.brasaro.user.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A header or footer row of the app's list adapters; the adapter binds it with its header or
 * footer value.
 */
public abstract class BaViewHolder extends RecyclerView.ViewHolder {

    public BaViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * GoodsSearchFooterViewHolder casts this context to a screen interface, so callers pass the
     * screen itself.
     */
    public abstract void render(Context context);
}
