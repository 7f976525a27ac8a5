/*
 * Shows the category browser: setupContent inflates the content stub, routes the chart entries'
 * clicks to this activity, and starts LoadCategoriesTask to fetch categories in the background.
 * When the load finishes, the task hides the spinner and showCategories binds the names to the
 * list. A tap on a row or a chart entry opens CateDetailActivity with the extras that it and its
 * fragment read. onDestroy cancels a pending load so that it never reaches a destroyed screen.
 */
package com.ixralin.android.ringtones;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.ixralin.android.ringtones.data.AppUtils;
import com.ixralin.android.ringtones.data.RingtoneRepository;
import com.ixralin.android.ringtones.ads.InterstitialAdManager;
import com.ixralin.android.ringtones.model.Category;
import com.ixralin.android.ringtones.tracking.EventTracker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryActivity extends AdsBaseActivity {
    private ListView categoryList;
    private LoadCategoriesTask loadTask;

    /**
     * Loads categories off the main thread and fills the list. The activity is held only weakly,
     * so a destroyed screen can be collected while the load runs, and each callback first checks
     * that the activity is still there.
     */
    private static class LoadCategoriesTask extends AsyncTask<Void, ProgressBar, List<Category>> {
        private WeakReference<CategoryActivity> activityRef;

        private LoadCategoriesTask(CategoryActivity categoryActivity) {
            this.activityRef = new WeakReference<>(categoryActivity);
        }

        @Override
        public List<Category> doInBackground(Void... params) {
            CategoryActivity categoryActivity = this.activityRef.get();
            // When the activity is gone, the task cancels itself and returns an empty list; after
            // a cancel, AsyncTask skips onPostExecute.
            if (categoryActivity == null || categoryActivity.getApplicationContext() == null) {
                cancel(true);
                return Collections.emptyList();
            }
            return RingtoneRepository.getCategories(categoryActivity.getApplicationContext());
        }

        public void onPostExecute(List<Category> list) {
            CategoryActivity categoryActivity = this.activityRef.get();
            // A null list from the repository is dropped the same way, which leaves the progress
            // view visible.
            if (categoryActivity == null || categoryActivity.getApplicationContext() == null || list == null) {
                cancel(true);
                return;
            }
            categoryActivity.findViewById(R.id.progress_loading).setVisibility(View.GONE);
            categoryActivity.showCategories(list);
        }

        public void onPreExecute() {
            CategoryActivity categoryActivity = activityRef.get();
            if (categoryActivity == null || categoryActivity.getApplicationContext() == null) {
                cancel(true);
            } else {
                super.onPreExecute();
            }
        }
    }

    /**
     * Builds the extras that CateDetailActivity and its fragment read: name, id and the
     * request-list flag. The shared DetailActivity.currentIndex is reset to 0 before the new
     * screen opens. Any failure to start is logged, not thrown.
     */
    private void openCategoryDetail(int categoryId, String categoryName, boolean requestList) {
        try {
            Intent intent = new Intent(this, CateDetailActivity.class);
            Bundle bundle = new Bundle();
            DetailActivity.currentIndex = 0;
            bundle.putString("KEY_CATEGORY_NAME", categoryName);
            bundle.putInt("KEY_CATEGORY_ID", categoryId);
            bundle.putBoolean("KEY_REQUEST_LIST", requestList);
            intent.putExtras(bundle);
            startActivity(intent);
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Turns each Category into a map with "id" and "name". Only "name" is bound to the row's
     * categoryName view, and the id is read back by list position on click.
     */
    private void showCategories(List<Category> list) {
        List arrayList = new ArrayList();
        for (Category category : list) {
            Map hashMap = new HashMap();
            hashMap.put("id", category.getId());
            hashMap.put("name", category.getName());
            arrayList.add(hashMap);
        }
        SimpleAdapter simpleAdapter = new SimpleAdapter(getApplicationContext(), arrayList, R.layout.category_row, new String[]{"name"}, new int[]{R.id.categoryName});
        this.categoryList.setAdapter(simpleAdapter);
        this.categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                try {
                    Map map = (Map) arrayList.get(position);
                    // The stored id is cast to String and parsed, so an id of "12" opens category
                    // 12. A non-numeric or non-String id throws, and the exception is only logged.
                    openCategoryDetail(Integer.valueOf((String) map.get("id")), (String) map.get("name"), false);
                } catch (Exception e) {
                    AppUtils.logException(e);
                }
            }
        });
    }

    @SuppressLint("NonConstantResourceId")
    private void sendTopChartStats(int id) {
        switch (id) {
            case R.id.listTopDownloadWeekly:
                try {
                    EventTracker.getInstance().sendEvent("TopDown_weekly", 1);
                } catch (Exception e) {
                    AppUtils.logError(e.getMessage());
                }
                break;
            case R.id.listTopNew:
                try {
                    EventTracker.getInstance().sendEvent("TopNew", 1);
                } catch (Exception e) {
                    AppUtils.logError(e.getMessage());
                }
                break;
            case R.id.listTopNotification:
                try {
                    EventTracker.getInstance().sendEvent("TopNotify", 1);
                } catch (Exception e) {
                    AppUtils.logError(e.getMessage());
                }
                break;
        }
    }

    protected void setupContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_category);
        ViewStub contentContainer = findViewById(R.id.content_container);
        contentContainer.setLayoutResource(R.layout.content_category);
        contentContainer.inflate();

        // All four chart entries report to onClick below, which relies on this activity being a
        // View.OnClickListener.
        findViewById(R.id.listTopNew).setOnClickListener(this);
        findViewById(R.id.listTopDownloadWeekly).setOnClickListener(this);
        findViewById(R.id.listTopNotification).setOnClickListener(this);
        findViewById(R.id.listTrending).setOnClickListener(this);
        this.categoryList = findViewById(R.id.list_category);
        this.loadTask = new LoadCategoriesTask(this);
        // Running on THREAD_POOL_EXECUTOR lets this load run in parallel with other AsyncTasks
        // instead of queuing behind them on the serial default.
        this.loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        highlightBottomTab(R.id.icon_category_action);
        MainApplication.getInstance().setContentFilter(AppUtils.ContentFilter.CATELIST);

        AppUtils.init();
        bindVipViews();
        // Loads an interstitial through the shared manager, which CateDetailActivity's back press
        // later asks to show.
        InterstitialAdManager.getInstance().loadAd(this);
    }

    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // An open drawer is closed first; only the next back press leaves for MainActivity.
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            startActivityWithAnim(MainActivity.class, false);
        }
    }

    public void onClick(View view) {
        int id = view.getId();
        // onTabSelected gets each id first, and only when it returns false do the four chart
        // entries open a detail screen.
        if (!onTabSelected(id) && (id == R.id.listTopNew || id == R.id.listTopDownloadWeekly
                || id == R.id.listTopNotification || id == R.id.listTrending)) {
            sendTopChartStats(id);
            // The clicked view's id is passed as the category id and its text as the title, so
            // each chart entry must be a TextView.
            openCategoryDetail(id, ((TextView) view).getText().toString(), id == R.id.listTopRequest);
        }
    }

    public void onDestroy() {
        // Cancelling before super.onDestroy keeps a load that is still running from reaching this
        // activity's views afterwards.
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }
        super.onDestroy();
    }

    public void onResume() {
        super.onResume();
        EventTracker.getInstance().trackScreen(this, "CategoryScreen");
        updateVipState();
    }

    @Override
    public String getBannerUnitId() {
        return getString(R.string.admod_ad_category_banner_unit_id);
    }
}
