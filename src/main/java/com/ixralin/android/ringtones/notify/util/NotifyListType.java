/*
 * Captures the generic type List of NotifyData so Gson can build a typed list from JSON.
 */
package com.ixralin.android.ringtones.notify.util;

import com.google.gson.reflect.TypeToken;
import com.ixralin.android.ringtones.notify.model.NotifyData;

import java.util.List;

public final class NotifyListType extends TypeToken<List<? extends NotifyData>> {

  NotifyListType() {
  }
}
