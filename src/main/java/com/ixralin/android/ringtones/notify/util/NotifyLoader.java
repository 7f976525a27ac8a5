/*
 * Loads notification entries from a raw JSON resource and works out when a notification may be
 * shown. loadNotifyData reads the whole resource as UTF-8 text and lets Gson build a list through
 * NotifyListType, giving null when reading or parsing fails; nextNotifyTime moves night times to
 * the morning. The single instance holds no state.
 */
package com.ixralin.android.ringtones.notify.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import com.ixralin.android.ringtones.notify.model.NotifyData;

import java.time.LocalDateTime;

import kotlin.io.TextStreamsKt;
import kotlin.text.Charsets;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;

public final class NotifyLoader {

  public static final NotifyLoader INSTANCE = new NotifyLoader();

  private NotifyLoader() {}

  /**
   * Moves a time in the night hours (22:00 - 07:59) to the next 08:00; other times stay unchanged.
   */
  public final LocalDateTime nextNotifyTime(LocalDateTime time) {
    LocalDateTime timeTarget = time;
    int hour = time.getHour();
    // Example: 23:15 moves to 08:00:00 on the next day through plusDays, while 03:40 stays on its
    // own day and becomes 08:00:00; nanoseconds are left as they were.
    if (22 > hour || 23 < hour) {
      if (hour >= 0 && 7 >= hour) {
        timeTarget = time.withHour(8).withMinute(0).withSecond(0);
      }
    } else {
      timeTarget = time.plusDays(1)
        .withHour(8)
        .withMinute(0)
        .withSecond(0);
    }

    return timeTarget;
  }

  public final List<NotifyData> loadNotifyData(Context context, int fileResId) {
    List<NotifyData> result = null;
    try {
      InputStream inputStream = context.getResources().openRawResource(fileResId);
      Reader inputReader = new InputStreamReader(inputStream, Charsets.UTF_8);
      BufferedReader reader = new BufferedReader(inputReader, 8192);
      String jsonString;
      try (BufferedReader closeableReader = reader) {
        jsonString = TextStreamsKt.readText(closeableReader);
      }
      Gson gson = new Gson();
      result = gson.fromJson(jsonString, new NotifyListType().getType());
    } catch (JsonSyntaxException | IOException e) {
      // unreadable resource or malformed JSON: result stays null
    }
    return result;
  }
}
