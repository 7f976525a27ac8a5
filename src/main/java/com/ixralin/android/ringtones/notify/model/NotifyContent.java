/*
 * Holds one title and text pair of a notification as read from JSON by Gson, where the short keys
 * "t" and "c" map onto title and content. Equality and hash code are value-based over both
 * strings, with two null fields counting as equal and a null hashing to 0, so equal pairs compare
 * and hash alike inside lists.
 */
package com.ixralin.android.ringtones.notify.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class NotifyContent {

    @SerializedName("c")
    @Expose
    private String content;
    @SerializedName("t")
    @Expose
    private String title;

    public final String getContent() {
        return content;
    }

    public final String getTitle() {
        return title;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other instanceof NotifyContent) {
            NotifyContent that = (NotifyContent) other;
            if (Intrinsics.areEqual(content, that.content) && Intrinsics.areEqual(title, that.title)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = content != null ? content.hashCode() : 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "NotifyContent(content=" + content + ", title=" + title + ")";
    }
}
