package com.ixralin.android.ringtones.events;

import java.io.IOException;

/**
 * Told once a ringtone file has been deleted.
 */
public interface DeleteCallback {
    void onDeleted() throws IOException;
}
