/*
 * Describes one notification entry parsed by Gson: an id, a click action and a list of
 * NotifyContent title/text pairs, under the JSON keys "id", "a" and "nc". Equality, hash code and
 * text form cover all three fields, and list equality is left to the list, which compares its
 * NotifyContent items by value.
 */
package com.ixralin.android.ringtones.notify.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class NotifyData {

    @SerializedName("a")
    @Expose
    private String clickAction;
    @SerializedName("nc")
    @Expose
    private List<NotifyContent> notifyContent;
    @SerializedName("id")
    @Expose
    private String id;

    public final String getClickAction() {
        return clickAction;
    }

    public final List<NotifyContent> getNotifyContent() {
        return notifyContent;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other instanceof NotifyData) {
            NotifyData that = (NotifyData) other;
            if (Intrinsics.areEqual(clickAction, that.clickAction) && Intrinsics.areEqual(notifyContent, that.notifyContent)
                    && Intrinsics.areEqual(id, that.id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Combines the three fields in declaration order with the factor 31, each null counting as 0;
     * for example, all three fields null gives a hash of 0.
     */
    @Override
    public int hashCode() {
        int result = clickAction != null ? clickAction.hashCode() : 0;
        result = 31 * result + (notifyContent != null ? notifyContent.hashCode() : 0);
        result = 31 * result + (id != null ? id.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "NotifyData(clickAction=" + clickAction + ", notifyContent=" + notifyContent
                + ", id=" + id + ")";
    }
}
