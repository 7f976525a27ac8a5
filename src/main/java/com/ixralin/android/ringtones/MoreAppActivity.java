/*
 * Shows a grid of up to three randomly picked apps, loaded by an AppListLoader that reports back
 * through showApps and hideLoading. Loading starts only when a network connection is present, and
 * the task is cancelled when the activity is destroyed.
 */
package com.ixralin.android.ringtones;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.ixralin.android.ringtones.adapter.AppAdapter;
import com.ixralin.android.ringtones.data.NetworkChecker;
import com.ixralin.android.ringtones.applist.AppListCallback;
import com.ixralin.android.ringtones.applist.AppListLoader;
import com.ixralin.android.ringtones.model.App;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MoreAppActivity extends AdsBaseActivity implements AppListCallback {

    private GridView gridView;
    private AppAdapter adapter;
    private AppListLoader loadTask;

    /**
     * Null gives an empty list, and fewer than three apps are returned unchanged. Otherwise the
     * given list is shuffled in place and its first three are returned, so five apps show as three
     * random ones.
     */
    private List<App> pickRandomApps(List<App> apps) {
        if (apps == null) {
            return new ArrayList<>();
        }

        if (apps.size() < 3) {
            return apps;
        }
        Collections.shuffle(apps);
        return apps.subList(0, 3);
    }

    @Override
    public void hideLoading() {
        findViewById(R.id.progress_loading).setVisibility(View.GONE);
    }

    @Override
    protected void setupContent(Bundle saveInstanceState) {
        getSupportActionBar().hide();
        setContentView(R.layout.activity_more_app);
        this.gridView = findViewById(R.id.list_moreApp);
        loadTask = new AppListLoader(this);
        // With no connection the task never starts, so the loading indicator stays until the
        // activity closes.
        if (NetworkChecker.isConnected(getApplicationContext())) {
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onBackPressed() {
        // Back always starts MainActivity instead of finishing this screen.
        startActivityWithAnim(MainActivity.class, false);
    }

    @Override
    public void onClick(View v) {
        this.onTabSelected(v.getId());
    }

    @Override
    public void onDestroy() {
        if (loadTask != null) {
            // Cancelling with interruption keeps a late result from reaching views that are being
            // torn down.
            loadTask.cancel(true);
            loadTask = null;
        }
        super.onDestroy();
    }

    @Override
    public void showApps(List<App> apps) {
        List<App> items = pickRandomApps(apps);
        // The adapter is created on the first result; later results update the adapter that
        // already exists.
        if (adapter == null) {
            adapter = new AppAdapter(this, items);
            gridView.setAdapter(adapter);
        } else {
            adapter.updateData(apps);
            adapter.notifyDataSetChanged();
        }
    }
}
