/*
 * Formats a date with a SimpleDateFormat pattern in the default locale, building a new formatter
 * on each call after checking both arguments against null.
 */
package com.ixralin.android.ringtones.notify.util;

import kotlin.jvm.internal.Intrinsics;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateExtKt {

  public static final String formatDate(Date date, String format) {
    Intrinsics.checkNotNullParameter(date, "$this$format");
    Intrinsics.checkNotNullParameter(format, "format");
    SimpleDateFormat formater = new SimpleDateFormat(format);
    String s = formater.format(date);
    Intrinsics.checkNotNullExpressionValue(s, "formater.format(this)");
    return s;
  }
}
