package com.ixralin.android.ringtones.listener;

/**
 * Told when the user submits a search keyword.
 */
public interface OnKeywordSubmitListener {
    void onKeywordSubmit(String keyword);
}
