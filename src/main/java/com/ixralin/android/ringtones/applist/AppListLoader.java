/*
 * Fetches the app list from RingtoneRepository off the main thread and then hands it to a
 * callback. The callback is held through a weak reference, so a screen that has gone away is not
 * kept alive by the task.
 */
package com.ixralin.android.ringtones.applist;

import android.os.AsyncTask;

import com.ixralin.android.ringtones.data.RingtoneRepository;
import com.ixralin.android.ringtones.model.App;

import java.lang.ref.WeakReference;
import java.util.List;

public class AppListLoader extends AsyncTask<String, Integer, List<App>> {

    private WeakReference<AppListCallback> listenerRef;

    public AppListLoader(AppListCallback callback) {
        this.listenerRef = new WeakReference<>(callback);
    }

    @Override
    public List<App> doInBackground(String... params) {
        return RingtoneRepository.getMoreApps();
    }

    @Override
    public void onPostExecute(List<App> apps) {
        super.onPostExecute(apps);
        AppListCallback cb = listenerRef.get();
        // The object behind the callback has been collected, so nothing is left to update.
        if (cb == null) {
            cancel(true);
            return;
        }

        cb.hideLoading();

        // A null or empty result still hides the loading state but shows nothing.
        if (apps == null || apps.size() <= 0) {
            return;
        }

        cb.showApps(apps);
    }
}
