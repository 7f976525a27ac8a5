/*
 * Shows the home ringtone list in a RecyclerView, filling it first from whatever is at hand (the
 * offline bundle, the cached online list, or the default home page list held in ObjectHomePage)
 * and appending more as background work finishes. initViews picks the first source, and
 * showRingtones wraps a list in a PagedList and either builds the shared adapter or swaps its
 * pager. LoadHomeTask polls ObjectHomePage flags once a second on a pool thread, then merges the
 * default list through loadDefaultRingtones, which posts the result back to the UI thread.
 * Scrolling past the last page while hasPendingLoad is set starts DefaultPageTask to fetch another
 * page. The adapter, the pending flag and the scroll position are static, so they outlive a
 * rebuilt view, and TpMonitor reports record which source came first and which one added items.
 */
package com.ixralin.android.ringtones.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixralin.android.ringtones.DetailActivity;
import com.ixralin.android.ringtones.MainActivity;
import com.ixralin.android.ringtones.MainApplication;
import com.ixralin.android.ringtones.R;
import com.ixralin.android.ringtones.adapter.RingtoneAdapter;
import com.ixralin.android.ringtones.tracking.EventTracker;
import com.ixralin.android.ringtones.data.AppUtils;
import com.ixralin.android.ringtones.data.PagedList;
import com.ixralin.android.ringtones.data.ApiClient;
import com.ixralin.android.ringtones.listener.EndlessScrollListener;
import com.ixralin.android.ringtones.model.ObjectHomePage;
import com.ixralin.android.ringtones.model.Ringtone;
import com.ixralin.android.ringtones.monitor.TpMonitor;
import com.ixralin.android.ringtones.prefs.AppPreferences;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HomeListFragment extends BaseRingtoneFragment<MainActivity> {
    /**
     * Static and shared across fragment instances; once non-null, initViews only reattaches it
     * through refreshAdapter instead of loading data again.
     */
    public static RingtoneAdapter adapter;
    private boolean isLoading = false;
    private DefaultPageTask pageTask;
    /**
     * While true, reaching the end of the list with no page left starts a DefaultPageTask.
     */
    private static boolean hasPendingLoad;
    /**
     * First visible row saved in onPause and used by setupRecyclerView when
     * DetailActivity.currentIndex is 0 or less; onDestroyView resets it to 0.
     */
    private static int lastScrollPosition;
    /**
     * Tells LoadHomeTask whether the list was first filled from the cache-filtered default list,
     * in which case it waits for the retry through loadAfterRetry instead of merging at once.
     */
    public static boolean loadingFromCache;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.fragment_home_list, parent, false);
    }

    @Override
    protected void initViews(View rootView) {
        try {
            // This stays true until showRingtones or refreshAdapter runs, so onResume does not scroll
            // a list that has not been filled yet.
            isLoading = true;
            recyclerView = rootView.findViewById(R.id.ring_recycleview);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setVisibility(View.VISIBLE);
            progressBar = rootView.findViewById(R.id.progress_bar_loading);
            EventTracker.getInstance().trackScreen(getActivity(), "HomeScreen");
            AppPreferences appPreferences = AppPreferences.getInstance();
            List<Ringtone> ringtones = appPreferences.getCachedOnlineRingtones();
            boolean noCachedRingtones = ringtones == null || ringtones.isEmpty();

            if (adapter == null) {
                // Without full data only the offline ringtones are shown and no background task is
                // started.
                if (!appPreferences.isFullData()) {
                    showRingtones(AppUtils.loadOfflineRingtones(getHostActivity()));
                } else {
                    if (!ObjectHomePage.ringtonesDefault.isEmpty()) {
                        // The retry has already finished, so the default list is shown directly
                        // and reported as added (last argument 1); the return also skips the
                        // receiver registration and screen-open events below.
                        if (ObjectHomePage.isRetryDefaultLoadDone) {
                            showRingtones(ObjectHomePage.ringtonesDefault);
                            ObjectHomePage.setFirst("default");
                            TpMonitor.getInstance().reportHomepage(ObjectHomePage.FIRST, ObjectHomePage.ADD, 1);
                            return;
                        } else {
                            loadingFromCache = true;
                            // The cache-filtered list is shown only when a cached online list
                            // exists; otherwise the raw default list is shown.
                            List<Ringtone> cacheFilteredRingtones = appPreferences.cacheFilteredRingtones(ObjectHomePage.ringtonesDefault);
                            if (noCachedRingtones) {
                                showRingtones(ObjectHomePage.ringtonesDefault);
                            } else {
                                showRingtones(cacheFilteredRingtones);
                            }

                            hasPendingLoad = true;
                            // Without S3 loading no LoadHomeTask starts here; a reopened home
                            // reports "db" with nothing added and returns before the receiver and
                            // screen events.
                            if (!ObjectHomePage.isLoadS3) {
                                if (MainApplication.getInstance().homeReopened) {
                                    MainApplication.getInstance().homeReopened = false;
                                    ObjectHomePage.setFirst("db");
                                    ObjectHomePage.setAddFrom("none");
                                    TpMonitor.getInstance().reportHomepage(ObjectHomePage.FIRST, ObjectHomePage.ADD, 0);
                                    return;
                                } else {
                                    ObjectHomePage.setFirst("default");
                                    TpMonitor.getInstance().reportHomepage(ObjectHomePage.FIRST, ObjectHomePage.ADD, 0);
                                }
                            } else {
                                // LoadHomeTask will see loadingFromCache set and wait for the
                                // retry through loadAfterRetry before merging.
                                ObjectHomePage.setFirst("s3");
                                new HomeListFragment.LoadHomeTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }
                    } else {
                        // No default list yet: show the cached online list, or the offline one
                        // when the cache is empty, and let LoadHomeTask merge the default list
                        // once it arrives.
                        loadingFromCache = false;
                        showRingtones(noCachedRingtones ? AppUtils.loadOfflineRingtones(getHostActivity()) : ringtones);
                        ObjectHomePage.setFirst(noCachedRingtones ? "offline" : "db");
                        new HomeListFragment.LoadHomeTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            } else {
                refreshAdapter();
            }

            // Favourite changes broadcast as "UpdateListView" update the matching row through
            // favoriteReceiver.
            getHostActivity().registerReceiverTracked(this.favoriteReceiver, new IntentFilter("UpdateListView"));

            MainApplication.getInstance().setContentFilter(AppUtils.ContentFilter.HOME);
            String screenValue = AppUtils.contentFilterName(MainApplication.getInstance().getContentFilter());
            EventTracker.getInstance().logEvent("e2_open_" + screenValue);
            TpMonitor.getInstance().reportScreenOpen(screenValue);
        } catch (Exception e) {
            AppUtils.logError(e, "Error: ");
        }
    }

    /**
     * A null or empty input becomes an empty PagedList. The first call builds the adapter from the
     * first page; later calls replace the pager of the existing adapter and call loadMore on it.
     * It touches the adapter and views, so callers reach it on the UI thread: from initViews,
     * onPostExecute or runOnUiThread.
     */
    private void showRingtones(List<Ringtone> ringtones) {
        List<Ringtone> processed = new ArrayList<>();
        if (ringtones != null && ringtones.size() > 0) {
            processed = AppUtils.processRingtones(ringtones, HomeListFragment.this.getContext());
        }

        PagedList pagedList = new PagedList<>(processed);
        if (adapter == null) {
            final List<Ringtone> firstPage = pagedList.nextPage();
            adapter = new RingtoneAdapter(getHostActivity(), firstPage, recyclerView);
            adapter.setPager(pagedList);
            adapter.setRequestMode(false);
            adapter.setScrollTracking(true);
            adapter.setItemListener(this.itemEventListener);
            adapter.setRingtoneListener(this.updateEventListener);
            adapter.setRecyclerView(recyclerView);
            AppPreferences.getInstance().setLoadHomePageCount(0);
            setupRecyclerView();
        } else if (adapter.getPager() != null) {
            adapter.setPager(pagedList);
            adapter.loadMore();
        }

        this.isLoading = false;
    }

    /**
     * Runs on a pool thread from LoadHomeTask or loadAfterRetry. It relies on the static adapter
     * being built already, which holds because every path that starts LoadHomeTask calls
     * showRingtones first. The merge runs on this thread, and only the display of the merged list
     * is posted to the UI thread.
     */
    private static void loadDefaultRingtones(HomeListFragment fragment) {
        final List<Ringtone> list = AppPreferences.getInstance().cacheFilteredRingtones(ObjectHomePage.ringtonesDefault);
        if (ObjectHomePage.isLoadS3){
            for (Ringtone obj: list){
                obj.setHomeType("amazon");
            }
        } else {
            // Without S3 loading, scrolling to the end may still fetch further pages.
            hasPendingLoad = true;
        }
        final List<Ringtone> merged = adapter.mergeHomepage(list,(LinearLayoutManager) fragment.recyclerView.getLayoutManager());
        fragment.getHostActivity().runOnUiThread(new Runnable() {
            public void run() {
                fragment.showRingtones(merged);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Fetches one more home page for the stored "defaultPageId" and reports its duration as a
     * success or a failure.
     */
    private static class DefaultPageTask extends AsyncTask<String, Void, List<Ringtone>> {
        /**
         * The weak reference keeps a pending task from holding a destroyed fragment. Every
         * callback rechecks the fragment and getContext() before use.
         */
        private WeakReference<HomeListFragment> fragmentRef;

        public DefaultPageTask(HomeListFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        protected List<Ringtone> doInBackground(String... params) {
            HomeListFragment fragment = this.fragmentRef.get();
            if (fragment != null && fragment.getContext() != null) {
                long homeLoadStartTime = System.currentTimeMillis();

                try {
                    // The stored id is parsed to an int and back, so a non-numeric value throws
                    // here and takes the failure path.
                    String resp = ApiClient.getData(MainApplication.buildRequestUrl(String.valueOf(Integer.parseInt(AppPreferences.getInstance().getString("defaultPageId", "0")))));
                    TpMonitor.getInstance().reportHomeLoad("success", System.currentTimeMillis() - homeLoadStartTime);
                    return MainApplication.parseHomeRingtones(resp);
                } catch (Exception e) {
                    TpMonitor.getInstance().reportHomeLoad("fail", System.currentTimeMillis() - homeLoadStartTime);
                    // A failed fetch yields an empty list, which showRingtones turns into an empty
                    // pager.
                    return new ArrayList();
                }
            } else {
                // A detached fragment gets an empty list; onPostExecute rechecks the fragment
                // before touching it.
                return Collections.emptyList();
            }
        }

        protected void onPostExecute(List<Ringtone> ringtones) {
            HomeListFragment fragment = this.fragmentRef.get();
            if (fragment != null && fragment.getContext() != null) {
                fragment.showRingtones(ringtones);
                fragment.hideProgress();
            }

        }

        /**
         * The progress bar is shown only in full data mode; onPostExecute hides it after showing
         * the page.
         */
        protected void onPreExecute() {
            if (AppPreferences.getInstance().isFullData()) {
                HomeListFragment fragment = this.fragmentRef.get();
                if (fragment != null && fragment.getContext() != null) {
                    fragment.showProgress();
                }

            }
        }
    }

    /**
     * Reads the RINGTONE_ID and IS_FAVORITE extras, finds the row by id in the shared adapter,
     * sets its favourite state and redraws only that row. Any exception during lookup or update is
     * caught and logged.
     */
    private BroadcastReceiver favoriteReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            try {
                String id = intent.getStringExtra("RINGTONE_ID");
                boolean isFavorite = intent.getBooleanExtra("IS_FAVORITE", false);
                if (!id.isEmpty()) {
                    int index = adapter.indexOfId(id);
                    Ringtone updatedRingtone = adapter.getRingtone(index);
                    updatedRingtone.favorite(isFavorite);
                    adapter.notifyItemChanged(index);
                }
            } catch (Exception e) {
                AppUtils.logError(e);
            }

        }
    };

    /**
     * The listeners and recycler view held by the static adapter belong to the previous view, so
     * they are rebound to this instance before it is attached.
     */
    private void refreshAdapter() {
        adapter.setItemListener(this.itemEventListener);
        adapter.setRingtoneListener(this.updateEventListener);
        adapter.setRecyclerView(recyclerView);
        setupRecyclerView();
        this.isLoading = false;
    }

    /**
     * The scroll target is DetailActivity.currentIndex when positive, else lastScrollPosition.
     * Returning from a detail screen with index 12 scrolls to row 12; after onDestroyView both are
     * 0, so the list opens at the top. Each call adds a new scroll listener.
     */
    private void setupRecyclerView() {
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.setAdapter(adapter);
        int currentIndex = DetailActivity.currentIndex;
        if (currentIndex <= 0) {
            currentIndex = lastScrollPosition;
        }

        recyclerView.scrollToPosition(currentIndex);
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            public void onLoadMore(int totalItemsCount, int lastVisible, RecyclerView recyclerView) {
                RingtoneAdapter adapter = (RingtoneAdapter) recyclerView.getAdapter();
                if (adapter == null) {
                    return;
                }

                // loadMore returning false means the pager has no page left to append.
                boolean noMoreItems = !adapter.loadMore();
                if (noMoreItems && hasPendingLoad) {
                    // Cancels any earlier page task so that one at most runs for this fragment.
                    if (pageTask != null) {
                        pageTask.cancel(true);
                    }

                    int defaultPageId = Integer.parseInt(AppPreferences.getInstance().getString("defaultPageId", "0"));
                    // Id 3 clears the pending flag, so this is the last fetch; any other id keeps
                    // it set and every later end-of-list scroll fetches again.
                    switch (defaultPageId) {
                        case 3:
                            hasPendingLoad = false;
                            // falls through
                        default:
                            pageTask = new DefaultPageTask(HomeListFragment.this);
                            pageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the first visible row so setupRecyclerView can restore it when the view is
        // rebuilt.
        if (recyclerView != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            lastScrollPosition = layoutManager.findFirstVisibleItemPosition();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // A positive index is applied once and then reset to 0, and only after the list has been
        // filled.
        if (!isLoading) {
            int currentIndex = DetailActivity.currentIndex;
            if (currentIndex > 0) {
                recyclerView.scrollToPosition(currentIndex);
                DetailActivity.currentIndex = 0;
            }
        }

    }

    /**
     * Blocks its pool thread, checking once a second, until the default page retry is done or has
     * failed. It reports nothing added (0) when the retry did not succeed or left the default list
     * empty, and otherwise reports 1 and merges the list. An ADD value of "s3" is kept as it is.
     */
    private static void loadAfterRetry(HomeListFragment fragment) {
        // Wait until the retry of the default home page either succeeds or fails
        while (!ObjectHomePage.isRetryDefaultFailed) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // An interrupt is only printed; the loop keeps polling.
                e.printStackTrace();
            }
            if (ObjectHomePage.isRetryDefaultLoadDone) {
                break;
            }
        }
        if (!ObjectHomePage.isRetryDefaultLoadDone || ObjectHomePage.ringtonesDefault.isEmpty()) {
            if (!ObjectHomePage.ADD.equals("s3")) {
                ObjectHomePage.setAddFrom("none");
            }
            TpMonitor.getInstance().reportHomepage(ObjectHomePage.FIRST, ObjectHomePage.ADD, 0);
        } else {
            if (!ObjectHomePage.ADD.equals("s3")) {
                ObjectHomePage.setAddFrom("default");
            }
            TpMonitor.getInstance().reportHomepage(ObjectHomePage.FIRST, ObjectHomePage.ADD, 1);
            loadDefaultRingtones(fragment);
        }
    }


    /**
     * All work, including posting to the UI thread, happens in doInBackground; the result is
     * always null and there is no onPostExecute.
     */
    private static class LoadHomeTask extends AsyncTask<Void, Void, List<Ringtone>> {

        private WeakReference<HomeListFragment> fragmentRef;

        public LoadHomeTask(HomeListFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected List<Ringtone> doInBackground(Void... params) {
            final HomeListFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.getContext() == null) {
                return null;
            }
            // Wait for the ringtone loading to finish or the default page retry to settle
            while (!ObjectHomePage.isRingtoneLoadDone) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (ObjectHomePage.isRetryDefaultLoadDone || ObjectHomePage.isRetryDefaultFailed) {
                    break;
                }
            }
            // An empty default list is reported as nothing added, and the list is left as
            // initViews filled it.
            if (ObjectHomePage.ringtonesDefault.isEmpty()) {
                TpMonitor.getInstance().reportHomepage(ObjectHomePage.FIRST, ObjectHomePage.ADD, 0);
            } else {
                // When the cache-filtered list is already showing, merging waits for the retry.
                if (loadingFromCache) {
                    loadAfterRetry(fragment);
                } else {
                    // The default list is merged at once; with S3 loading the task then also waits
                    // for the retry, which may merge the list a second time.
                    loadDefaultRingtones(fragment);
                    if (!ObjectHomePage.isLoadS3) {
                        ObjectHomePage.setAddFrom("default");
                        TpMonitor.getInstance().reportHomepage(ObjectHomePage.FIRST, ObjectHomePage.ADD, 1);
                    } else {
                        ObjectHomePage.setAddFrom("s3");
                        loadAfterRetry(fragment);
                    }
                }
            }
            return null;
        }
    }

    @Override
    public void onDestroyView() {
        // Only the scroll position and the page task are cleared here; the static adapter stays
        // for the next view.
        super.onDestroyView();
        try {
            lastScrollPosition = 0;
            if (pageTask != null) {
                pageTask.cancel(true);
                pageTask = null;
            }
        } catch (Exception e) {
            AppUtils.logError(e);
        }
    }
}
