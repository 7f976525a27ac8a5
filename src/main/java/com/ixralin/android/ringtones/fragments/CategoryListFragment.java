/*
 * Loads and shows one list of ringtones picked by the category id in the fragment's arguments: a
 * fixed chart list, the requested list, or a category fetched page by page. initViews starts a
 * ListLoadTask on the thread pool, and its onPostExecute passes the result to populateList, which
 * builds the adapter around a PagedList on the first result and appends to that pager afterwards.
 * hasMore and pageNumber are shared by the fragment and the task. Scrolling to the end first tries
 * the pager through loadMore and only then starts a task for the next category page.
 */
package com.ixralin.android.ringtones.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixralin.android.ringtones.MainActivity;
import com.ixralin.android.ringtones.MainApplication;
import com.ixralin.android.ringtones.R;
import com.ixralin.android.ringtones.adapter.RingtoneAdapter;
import com.ixralin.android.ringtones.tracking.EventTracker;
import com.ixralin.android.ringtones.data.AppUtils;
import com.ixralin.android.ringtones.data.PagedList;
import com.ixralin.android.ringtones.data.RingtoneRepository;
import com.ixralin.android.ringtones.listener.EndlessScrollListener;
import com.ixralin.android.ringtones.model.Ringtone;
import com.ixralin.android.ringtones.monitor.TpMonitor;
import com.ixralin.android.ringtones.prefs.AppPreferences;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CategoryListFragment extends BaseRingtoneFragment<MainActivity> {
    private boolean hasMore = true;
    /**
     * Set to 0 by initViews and pre-incremented in the category branch, so the first request asks
     * for page 1.
     */
    private int pageNumber = -1;
    private int categoryId = -1;
    private boolean requestListMode = false;
    private ListLoadTask loadTask;
    private RelativeLayout centerLoadingLayout;

    /**
     * Static with a weak reference so a running task does not keep a destroyed fragment alive;
     * each callback re-reads the fragment and gives up when it is gone.
     */
    private static class ListLoadTask extends AsyncTask<Integer, ProgressBar, List<Ringtone>> {
        private WeakReference<CategoryListFragment> hostRef;

        private ListLoadTask(CategoryListFragment fragment) {
            hostRef = new WeakReference<>(fragment);
        }

        @Override
        public List<Ringtone> doInBackground(Integer... ids) {
            CategoryListFragment fragment = hostRef.get();
            // getContext() is null once detached, so a late task cancels itself and returns an
            // empty list.
            if (fragment == null || fragment.getContext() == null) {
                cancel(true);
                return new ArrayList<>();
            }
            int id = ids[0];

            if (id == R.id.listTopNew) {
                // Fixed lists switch paging off, set their content filter and clear the cached
                // ringtones before fetching.
                fragment.hasMore = false;
                MainApplication.getInstance().setContentFilter(AppUtils.ContentFilter.NEW);
                AppUtils.clearCachedRingtones();
                return RingtoneRepository.getPopularRingtones();
            } else if (id == R.id.listTopDownloadWeekly) {
                fragment.hasMore = false;
                MainApplication.getInstance().setContentFilter(AppUtils.ContentFilter.HOT100);
                AppUtils.clearCachedRingtones();
                return RingtoneRepository.getTopRingtones();
            } else if (id == R.id.listTopNotification) {
                fragment.hasMore = false;
                MainApplication.getInstance().setContentFilter(AppUtils.ContentFilter.NOTIFICATION);
                AppUtils.clearCachedRingtones();
                return RingtoneRepository.getFeaturedRingtones();
            } else if (id == R.id.menuRequestList) {
                // The requested list is fetched only when preferences report full data, and it
                // changes neither the filter nor hasMore.
                if(AppPreferences.getInstance().isFullData()) {
                    return RingtoneRepository.getRequestedRingtones();
                } else {
                    return new ArrayList<>();
                }
            } else if (id == R.id.listTrending) {
                fragment.hasMore = false;
                MainApplication.getInstance().setContentFilter(AppUtils.ContentFilter.TOPTREND);
                AppUtils.clearCachedRingtones();
                return RingtoneRepository.getNewRingtones();
            } else {
                // Any other id is treated as a category; the open event and monitor report are
                // sent on every page load, not only the first.
                MainApplication.getInstance().setContentFilter(AppUtils.ContentFilter.CATEGORY);
                String filterName = AppUtils.getFilterName(MainApplication.getInstance().getContentFilter());
                EventTracker.getInstance().logEvent("e2_open_" + filterName);
                TpMonitor.getInstance().reportCategoryOpen(id);
                return RingtoneRepository.getRingtonesByCategory(id, ++fragment.pageNumber);
            }
        }

        @Override
        public void onPostExecute(List<Ringtone> ringtones) {
            CategoryListFragment fragment = hostRef.get();
            if (fragment == null || fragment.getActivity() == null) {
                cancel(true);
                return;
            }
            fragment.hideCenterLoading();
            if (ringtones != null && ringtones.size() > 0) {
                // A page of at least 40 items keeps paging on and a shorter one ends it: 40 keeps
                // hasMore, 25 clears it. A null or empty result leaves both the list and hasMore
                // unchanged.
                fragment.hasMore = fragment.hasMore && ringtones.size() >= 40;
                fragment.populateList(ringtones);
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            CategoryListFragment fragment = hostRef.get();
            if (fragment != null) {
                // pageNumber is still 0 on the first load, so that load shows the centred spinner
                // and later pages the small progress bar.
                if (fragment.pageNumber < 1) {
                    fragment.showCenterLoading();
                } else {
                    fragment.showProgress();
                }
            }
            // Resets hasMore for every load; the fixed-list branches turn it off again in
            // doInBackground.
            fragment.hasMore = true;
        }
    }

    private void hideCenterLoading(){
        hideProgress();
        if(centerLoadingLayout != null) {
            centerLoadingLayout.setVisibility(View.GONE);
        }
    }

    private void showCenterLoading(){
        if(centerLoadingLayout != null) {
            centerLoadingLayout.setVisibility(View.VISIBLE);
        }
    }

    private void populateList(List<Ringtone> ringtoneList) {
        if (ringtoneList != null && ringtoneList.size() > 0) {
            AppUtils.prepareRingtones(ringtoneList, getContext());
        }
        RingtoneAdapter adapter = (RingtoneAdapter) recyclerView.getAdapter();
        if (adapter == null) {
            // On the first result the adapter gets only the pager's first page, and the rest stays
            // in the pager for later loadMore calls.
            PagedList pager = new PagedList(ringtoneList);
            adapter = new RingtoneAdapter(getHostActivity(),
                    pager.nextPage(), recyclerView);
            adapter.setPager(pager);
            adapter.setRequestMode(requestListMode);
            adapter.setItemListener(itemEventListener);
            adapter.setRingtoneListener(updateEventListener);
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.setAdapter(adapter);
            recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
                private long lastLoadTime = 0;

                @Override
                public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                    RingtoneAdapter ringtoneAdapter = (RingtoneAdapter) recyclerView.getAdapter();
                    // When adapter.loadMore() returns true no task starts, and request mode never
                    // fetches more pages.
                    if (ringtoneAdapter == null || ringtoneAdapter.loadMore()) return;
                    if (requestListMode) return;
                    long curTime = System.currentTimeMillis();
                    // Throttles fetches to one a second, so a call 400 ms after the last fetch is
                    // ignored; any running task is cancelled before the next page is requested.
                    if (hasMore && categoryId > 0 && (curTime - lastLoadTime) > 1000) {
                        lastLoadTime = curTime;
                        if (loadTask != null) {
                            loadTask.cancel(true);
                        }
                        loadTask = new ListLoadTask(CategoryListFragment.this);
                        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, categoryId);
                    }
                }
            });
        } else {
            if (adapter.getPager() != null) {
                // Later pages are appended to the existing pager rather than replacing the list;
                // without a pager they are dropped.
                adapter.getPager().addAll(ringtoneList);
                adapter.loadMore();
            }
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_home_list, container, false);
    }

    @Override
    protected void initViews(View rootView) {
        try {
            recyclerView = rootView.findViewById(R.id.ring_recycleview);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            progressBar = rootView.findViewById(R.id.progress_bar_loading);
            centerLoadingLayout = rootView.findViewById(R.id.center_progress_bar_loading);
            Bundle bundle = getArguments();
            // Defaults are restored before reading arguments, so a missing bundle leaves normal
            // mode and categoryId at -1.
            requestListMode = false;
            if (bundle != null) {
                categoryId = bundle.getInt("KEY_CATEGORY_ID");
                requestListMode = bundle.getBoolean("KEY_REQUEST_LIST");
            }
            // Reset so a recreated view starts again from the first page.
            pageNumber = 0;
            loadTask = new ListLoadTask(this);
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, categoryId);
            EventTracker.getInstance().trackScreen(getActivity(), "CategoryDetailScreen");
        } catch (Exception e) {
            AppUtils.logException(e, "Error: ");
        }
    }

    @Override
    public void onDestroy() {
        if (loadTask != null) {
            // Cancelling keeps a load still in flight from reaching onPostExecute after the
            // fragment is destroyed.
            loadTask.cancel(true);
            loadTask = null;
        }
        super.onDestroy();
    }
}
