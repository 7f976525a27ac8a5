/*
 * Declares the two calls a loader of the app list makes once loading is done.
 */
package com.ixralin.android.ringtones.applist;

import com.ixralin.android.ringtones.model.App;

import java.util.List;

public interface AppListCallback {

    void hideLoading();

    void showApps(List<App> apps);
}
