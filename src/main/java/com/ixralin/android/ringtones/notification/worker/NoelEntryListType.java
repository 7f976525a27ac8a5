/*
 * Gson type token describing a list of NotifyContent, used to parse the Noel JSON resource.
 */
package com.ixralin.android.ringtones.notification.worker;

import com.google.gson.reflect.TypeToken;
import com.ixralin.android.ringtones.notify.model.NotifyContent;

import java.util.List;

public final class NoelEntryListType extends TypeToken<List<? extends NotifyContent>> {
	
	NoelEntryListType() {
		
	}
}
