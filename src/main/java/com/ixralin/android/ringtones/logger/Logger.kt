package com.ixralin.android.ringtones.logger

import android.util.Log

private const val TAG = "Ringtones"

/**
 * Debug log line for the Kotlin side (the Java side logs through AppUtils.logDebug).
 */
fun log(message: String) {
    Log.d(TAG, message)
}
