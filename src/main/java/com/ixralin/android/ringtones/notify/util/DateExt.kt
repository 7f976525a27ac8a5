package com.ixralin.android.ringtones.notify.util

import java.text.SimpleDateFormat
import java.util.Date

fun Date.formatDate(format: String): String {
    // Creates a new formatter on each call, using the default locale. An invalid pattern throws
    // IllegalArgumentException.
    return SimpleDateFormat(format).format(this)
}
