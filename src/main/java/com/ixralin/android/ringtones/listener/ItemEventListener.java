package com.ixralin.android.ringtones.listener;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Told each time the adapter binds a ringtone row, so the screen can attach its click handlers.
 * The adapter calls onViewBound; a screen implements onBind or onItemBound, and onViewBound hands
 * the row to both.
 */
public interface ItemEventListener {

    default void onViewBound(RecyclerView.ViewHolder holder) {
        onBind(holder);
        onItemBound(holder);
    }

    default void onBind(RecyclerView.ViewHolder holder) {
    }

    default void onItemBound(RecyclerView.ViewHolder holder) {
    }
}
