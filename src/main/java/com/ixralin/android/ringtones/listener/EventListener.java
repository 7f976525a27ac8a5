package com.ixralin.android.ringtones.listener;

/**
 * Receives events about list items, for example "UpdateFavorite" or "UpdateDownload" for a
 * ringtone, or a key event of the search field.
 */
public interface EventListener<T> {
    void onEvent(EventHolder<T> holder, int position);
}
