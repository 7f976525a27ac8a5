/*
 * Drives the search screen. The host activity forwards each submitted keyword to keywordListener.
 * An empty keyword shows a tag cloud of keywords, and any other keyword starts a background
 * SearchTask. SearchTask increments the shared page counter, chooses a collection query or a
 * keyword query, and passes non-empty results to showResults. On the first page showResults builds
 * a paged RingtoneAdapter, and on later pages it appends to that adapter's pager. An endless
 * scroll listener first drains the adapter's local pager and only then starts another SearchTask,
 * gated by hasMore and canLoadMore. Both tasks hold the fragment through weak references and are
 * cancelled in onDestroyView.
 */
package com.ixralin.android.ringtones.fragments;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixralin.android.ringtones.BaseActivity;
import com.ixralin.android.ringtones.DetailActivity;
import com.ixralin.android.ringtones.R;
import com.ixralin.android.ringtones.SearchActivity;
import com.ixralin.android.ringtones.adapter.RingtoneAdapter;
import com.ixralin.android.ringtones.data.AppUtils;
import com.ixralin.android.ringtones.data.NetworkChecker;
import com.ixralin.android.ringtones.data.PagedList;
import com.ixralin.android.ringtones.player.RingtoneController;
import com.ixralin.android.ringtones.data.RingtoneRepository;
import com.ixralin.android.ringtones.listener.EndlessScrollListener;
import com.ixralin.android.ringtones.listener.EventHolder;
import com.ixralin.android.ringtones.listener.EventListener;
import com.ixralin.android.ringtones.listener.ItemEventListener;
import com.ixralin.android.ringtones.listener.OnKeywordSubmitListener;
import com.ixralin.android.ringtones.model.Ringtone;
import com.ixralin.android.ringtones.monitor.TpMonitor;
import com.ixralin.android.ringtones.prefs.AppPreferences;
import com.ixralin.android.ringtones.tablayout.FlowLayout;
import com.ixralin.android.ringtones.tablayout.TagAdapter;
import com.ixralin.android.ringtones.tablayout.TagFlowLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchFragment extends BaseRingtoneFragment<SearchActivity> {
    /**
     * Number of result pages requested for the current keyword. Each submit resets it to 0, and
     * SearchTask increments it before querying, so the first request uses page 1 and showResults
     * treats page <= 1 as a fresh list.
     */
    private int page = 0;
    private int keywordNum = 3;
    private String keyword = "";
    /**
     * Cleared when a later page (page > 1) comes back empty, which stops the scroll listener from
     * requesting more pages until the next submit sets it again.
     */
    private boolean hasMore = true;
    /**
     * False while a load-more SearchTask runs and set back to true in its onPostExecute, so
     * scrolling cannot start overlapping page requests.
     */
    private boolean canLoadMore = true;
    /**
     * When true, the next submit does not report the previous keyword through
     * reportSearchUnexpectResult. Tapping a ringtone row sets it.
     */
    private boolean skipHistory = false;
    private TextView emptyView;
    /**
     * Static, so the value is shared by every instance of this fragment. It holds the last trimmed
     * keyword, which load-more requests query again.
     */
    private static String currentKeyword = "";
    private LayoutInflater inflater;
    private KeywordLoadTask keywordLoadTask;
    private SearchTask searchTask;
    private TagFlowLayout tagLayout;
    private RelativeLayout progressLayout;

    /**
     * Registers keywordListener with the host activity under this class name. It then submits the
     * activity's pending keyword, or an empty string, so the screen opens either on results or on
     * the keyword tags. An exception skips the remaining steps and is only logged.
     */
    @Override
    protected void initViews(View rootView) {
        try {
            recyclerView = rootView.findViewById(R.id.listsearch_ringtone);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            progressBar = rootView.findViewById(R.id.progress_bar_loading);
            progressLayout = rootView.findViewById(R.id.center_progress_bar_loading);
            emptyView = rootView.findViewById(R.id.tv_emty_result);
            inflater = LayoutInflater.from(getContext());
            tagLayout = rootView.findViewById(R.id.id_flowlayout);
            keywordNum = AppPreferences.getInstance().getInt("fixedKeywordNum", keywordNum);
            SearchActivity activity = getHostActivity();
            activity.addSearchListener(getClass().getName(), keywordListener);
            skipHistory = false;
            keyword = activity.consumePendingKeyword();
            // Submitting here runs the same path as a typed search, including the reset of the
            // paging state.
            this.keywordListener.onKeywordSubmit(!TextUtils.isEmpty(keyword) ? keyword : "");

        } catch (Exception e) {
            AppUtils.logError(e, "Error: ");
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.fragment_search, parent, false);
    }

    /**
     * Pauses playback for the screen change and cancels both tasks before the base class tears
     * down the view. A cancelled AsyncTask calls onCancelled instead of onPostExecute, so these
     * tasks do not reach the released views.
     */
    @Override
    public void onDestroyView() {
        RingtoneController.getInstance().pauseForScreenChange(getClass().getSimpleName());
        if (searchTask != null) {
            searchTask.cancel(true);
            searchTask = null;
        }
        if (keywordLoadTask != null) {
            keywordLoadTask.cancel(true);
            keywordLoadTask = null;
        }
        super.onDestroyView();
    }

    /**
     * Entry point for every search. It resets the paging state, cancels a running search, reports
     * the previous keyword unless skipHistory is set, and then branches on whether the trimmed
     * keyword is empty.
     */
    private OnKeywordSubmitListener keywordListener = new OnKeywordSubmitListener() {
        @Override
        public void onKeywordSubmit(String keyword) {
            // Both page counters restart, so the next SearchTask fetches page 1.
            page = currentPage = 0;
            // A search still running for the previous keyword must not show its results.
            if (searchTask != null) {
                searchTask.cancel(true);
                hideLoading();
            }
            hasMore = true;
            canLoadMore = true;
            // Reporting happens before currentKeyword is overwritten, so the keyword being
            // reported is the one just left.
            if (!currentKeyword.isEmpty() && !skipHistory) {
                TpMonitor.getInstance().reportSearchUnexpectResult(currentKeyword);
            }
            currentKeyword = keyword.trim();
            skipHistory = false;
            // An empty keyword shows the tag cloud and hides the list and the empty message.
            // Cached keywords are shown directly; if none are cached, KeywordLoadTask fetches them
            // in the background.
            if (AppUtils.isEmptyKeyword(currentKeyword)) {
                List<String> keywords = RingtoneRepository.getCachedKeywords();
                if (keywords == null || keywords.isEmpty()) {
                    keywordLoadTask = new KeywordLoadTask(SearchFragment.this);
                    keywordLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    showKeywords(keywords);
                }
                tagLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                getHostActivity().setAddRequestVisible(false);
            } else {
                // A non-empty keyword hides the tag cloud. When offline, no task starts and the
                // list stays as it was.
                BaseActivity.hasSearched = true;
                tagLayout.setVisibility(View.GONE);
                if (NetworkChecker.isConnected(getContext())) {
                    // A keyword of the form "set country=XX" changes the stored country instead of searching
                    if (currentKeyword.toLowerCase().contains("set country=")) {
                        // Example: "Set Country=us" is lowercased to "set country=us", the prefix
                        // is stripped to leave "us", and "US" is stored. The cached default data
                        // and the page id are cleared as well, and no search runs.
                        String country = currentKeyword.toLowerCase().replace("set country=", "");
                        AppPreferences.getInstance().put("DEFAULT_ONLINE_CACHE_DATA_NEW", "");
                        AppPreferences.getInstance().put("defaultPageId", "0");
                        AppPreferences.getInstance().put("setting_country", country.toUpperCase().trim());
                        return;
                    }
                    searchTask = new SearchTask(SearchFragment.this);
                    // The keyword travels as the task parameter, while the page number comes from
                    // the fragment's page field.
                    searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,currentKeyword);
                }
                getHostActivity().setAddRequestVisible(true);

            }
        }
    };

    /**
     * Shows at most the first 25 keywords; for example, 40 keywords yield 25 tags and 10 yield 10.
     * The copy in data is the list that click positions index into.
     */
    private void showKeywords(List<String> keywords) {
        List<String> data = new ArrayList<>();
        data.addAll(keywords.subList(0, Math.min(25, keywords.size())));
        tagLayout.setAdapter(new TagAdapter<String>(data) {

            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) inflater.inflate(R.layout.textkeyword, tagLayout, false);
                tv.setText(s);
                return tv;
            }
        });
        tagLayout.setOnTagClickListener((view, position, parent) -> onTagClicked(data, view, position, parent));
    }

    /**
     * Puts the tapped keyword into the search box, records it in the monitor's search builder as a
     * trend search, and submits it. Returning true marks the tag click as handled.
     */
    private boolean onTagClicked(List<String> data, View view, int position, FlowLayout tagLayout) {
        try {
            getHostActivity().setSearchText(data.get(position));
            TpMonitor.SearchLogBuilder builder = TpMonitor.getInstance().getSearchBuilder();
            builder.setKeyword(data.get(position));
            builder.setSearchBy("search_trend");
            this.keywordListener.onKeywordSubmit(data.get(position));
        } catch (Exception e) {
            AppUtils.logError(e);
        }
        return true;
    }

    private void showLoading() {
        if (progressLayout != null) {
            progressLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Also hides the inline progress bar that load-more requests use, not just the centered
     * loading layout.
     */
    private void hideLoading() {
        hideProgress();
        if (progressLayout != null) {
            progressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Saves non-empty results first. When no adapter exists or this is the first page, the old
     * adapter's ads receiver is unregistered and a new adapter with a fresh PagedList replaces it,
     * and the scroll listener is installed again. Otherwise the results are appended to the
     * existing pager and revealed through loadMore. Exceptions are logged.
     */
    private void showResults(List<Ringtone> list) {
        try {
            if (list != null && list.size() > 0) {
                AppUtils.saveRingtones(list, getContext());
            }
            RingtoneAdapter adapter = (RingtoneAdapter) recyclerView.getAdapter();
            if (adapter == null || page <= 1) {
                if (adapter != null) {
                    adapter.unregisterAdsReceiver();
                }
                PagedList<Ringtone> pager = new PagedList<>(list);
                // The adapter starts with only the pager's first page; later pages are revealed
                // from the pager as the user scrolls.
                adapter = new RingtoneAdapter(getHostActivity(), pager.nextPage(), recyclerView);
                adapter.setPager(pager);
                adapter.setItemListener(itemListener);
                adapter.setRingtoneListener(updateEventListener);
                recyclerView.setAdapter(adapter);
                final LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
                // Clearing first keeps a single endless listener; without it, each fresh result
                // set would add another.
                recyclerView.clearOnScrollListeners();
                recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {

                    @Override
                    public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                        if (view.getAdapter() != null) {
                            // A network request starts only when the adapter's loadMore returns
                            // false and both hasMore and canLoadMore allow it. canLoadMore is
                            // cleared at once, so a second request cannot start before this one
                            // finishes.
                            if (!((RingtoneAdapter) view.getAdapter()).loadMore() && hasMore && canLoadMore) {
                                canLoadMore = false;
                                searchTask = new SearchTask(SearchFragment.this);
                                searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currentKeyword);
                            }
                        }
                    }
                });
            } else {
                // If the adapter has no pager, the later page's results are not shown.
                PagedList<Ringtone> pager = adapter.getPager();
                if (pager != null) {
                    adapter.getPager().addAll(list);
                    adapter.loadMore();
                }
            }
        }catch (Exception e) {
            AppUtils.logError(e);
        }
    }

    /**
     * Attaches one click listener to each bound row's layout, status icon, name and favorite
     * button. For a ringtone row, the status icon plays it, the favorite button toggles the
     * favorite, and any other view opens the detail screen. A non-ringtone row with a URL is
     * searched by its name as a keyword.
     */
    protected ItemEventListener itemListener = new ItemEventListener() {
        @Override
        public void onItemBound(RecyclerView.ViewHolder holder) {
            final RingtoneAdapter.RingtoneViewHolder vh = (RingtoneAdapter.RingtoneViewHolder) holder;
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = v.getId();
                    Ringtone ringtone = (Ringtone)vh.layout.getTag(R.id.id_set_tag_ringtone);
                    if(ringtone.isRingtone()){
                        // Marks that these results were acted on, so the next submit skips
                        // reporting this keyword.
                        skipHistory = true;
                        if (v.getId() == R.id.icon_list_ringtone_status) {
                            int hash = id == R.id.icon_list_ringtone_status ? v.hashCode() : vh.statusIcon.hashCode();
                            RingtoneAdapter.playingIconHash = hash;
                            playRingtone(vh.progressBar, (ImageView) (id == R.id.icon_list_ringtone_status ? v : vh.statusIcon), ringtone);
                        }else if(v.getId() == R.id.btn_click_img) {
                            AppUtils.toggleFavorite(getContext(), ringtone);
                            // The icon is chosen from the favorite state read after the toggle, so
                            // it shows the action now available.
                            int favoriteStatus = AppUtils.isFavorite(getContext(),ringtone) ? R.drawable.icon_delete_favorite : R.drawable.icon_add_favorite;
                            vh.favoriteButton.setImageResource(favoriteStatus);
                            // Sends an UpdateFavorite event, together with DetailActivity's
                            // current index, to each ringtone listener registered on
                            // RingtoneAdapter.
                            List<EventListener<Ringtone>> listeners = RingtoneAdapter.getRingtoneListeners();
                            for(EventListener<Ringtone> pl: listeners){
                                pl.onEvent(new EventHolder<>("UpdateFavorite",ringtone),DetailActivity.currentIndex);
                            }
                        } else {
                            if(recyclerView!=null){
                                RingtoneAdapter adapter = (RingtoneAdapter)recyclerView.getAdapter();
                                if(adapter!=null){
                                    // Passes the adapter's list to DetailActivity before opening
                                    // it for the tapped ringtone.
                                    DetailActivity.ringtoneList = adapter.getRingtones();
                                }
                            }else{
                                AppUtils.logDebug("SearchFragment playringtone");
                            }
                            openDetailActivity(ringtone, false);
                        }
                    }else if(ringtone.getUrl()!=null){
                        // Also sets the keyword field and the search box text, so the submitted
                        // name matches what the user sees.
                        keyword = ringtone.getName();
                        getHostActivity().setSearchText(ringtone.getName());
                        keywordListener.onKeywordSubmit(ringtone.getName());
                    }
                }
            };
            vh.layout.setOnClickListener(clickListener);
            vh.statusIcon.setOnClickListener(clickListener);
            vh.nameText.setOnClickListener(clickListener);
            vh.favoriteButton.setOnClickListener(clickListener);
            vh.favoriteButton.findViewById(R.id.btn_click_img).setOnClickListener(clickListener);

            final Ringtone ringtone = (Ringtone)vh.layout.getTag(R.id.id_set_tag_ringtone);
            // If it was the item that is active, update its layout
            if (ringtone != null && String.valueOf(playingId).equals(ringtone.getId())) {
                RingtoneController.getInstance().bindViews(vh.progressBar, vh.statusIcon);
            }
        }
    };

    /**
     * Does nothing until initViews has found the empty view. Otherwise it shows exactly one of the
     * empty message and the result list.
     */
    public void setEmptyState(boolean isEmpty) {
        if (emptyView == null) {
            return;
        }
        if (isEmpty) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches one page of results off the main thread. doInBackground reads and increments the
     * fragment's page field on the worker thread. onPostExecute then either shows the results,
     * ends pagination, or shows the empty state, and sends the search log.
     */
    private static class SearchTask extends AsyncTask<String, ProgressBar, List<Ringtone>> {
        /**
         * Reported to the monitor as the search type. It switches to "collection" for the two
         * fixed collections and for keywords starting with '#'.
         */
        String type = "keyword";
        private long startTime = 0;

        private WeakReference<SearchFragment> fragmentRef;

        private SearchTask(SearchFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected List<Ringtone> doInBackground(String... params) {
            SearchFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.getContext() != null) {
                String keyword = params.length > 0 ? params[0] : "";

                // Incremented before querying, so a fresh search requests page 1 and each
                // load-more requests the next page.
                fragment.page++;
                List<Ringtone> results;
                // The two fixed collections return their list only for page 1. Later pages get an
                // empty list, which onPostExecute turns into hasMore = false.
                if (keyword.equals(AppUtils.NEW_COLLECTION)) {
                    type = "collection";
                    results = new ArrayList<>();
                    if (fragment.page == 1) {
                        results = RingtoneRepository.getPopularRingtones();
                    }
                } else if (keyword.equals(AppUtils.HOT_COLLECTION)) {
                    type = "collection";
                    results = new ArrayList<>();
                    if (fragment.page == 1) {
                        results = RingtoneRepository.getTopRingtones();
                    }
                } else {
                    fragment.currentPage = 0;
                    if (keyword.startsWith("#")) {
                        type = "collection";
                    }
                    keyword = AppUtils.trimKeyword(keyword);
                    // An invalid keyword returns an empty list, which on page 1 shows the empty
                    // state.
                    if (!AppUtils.isValidKeyword(keyword)) {
                        return new ArrayList<>();
                    }

                    results = RingtoneRepository.searchRingtones(keyword, fragment.page);
                }
                TpMonitor.getInstance().getSearchBuilder().setType(type);
                return results;
            } else {
                // If the fragment is gone or detached, the task cancels itself and returns an
                // empty list.
                cancel(true);
                return Collections.emptyList();
            }
        }

        @Override
        protected void onPostExecute(List<Ringtone> ringtones) {
            SearchFragment fragment = fragmentRef.get();
            // Elapsed time since onPreExecute set startTime; it is sent to the monitor as the load
            // time.
            long loadingTime = System.currentTimeMillis() - startTime;
            if (fragment != null && fragment.getActivity() != null) {
                fragment.hideLoading();
                fragment.getHostActivity().hideKeyboard();
                if (ringtones != null && !ringtones.isEmpty()) {
                    fragment.showResults(ringtones);
                    fragment.setEmptyState(false);
                } else if (fragment.page > 1) {
                    fragment.hasMore = false;
                } else {
                    fragment.setEmptyState(true);
                }
                // Re-enables load-more whatever the outcome, including when the results were
                // empty.
                fragment.canLoadMore = true;
                if (ringtones != null) {
                    TpMonitor.SearchLogBuilder builder = TpMonitor.getInstance().getSearchBuilder();
                    // The reported size is capped at 20; for example, 35 results report 20.
                    builder.setSize(Math.min(ringtones.size(), 20));
                    builder.setLoadTime(loadingTime);
                    builder.send();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            startTime = System.currentTimeMillis();
            SearchFragment fragment = fragmentRef.get();
            if(fragment!=null && fragment.getContext()!=null){
                // page is still 0 before the first request's background increment, so a fresh
                // search shows the centered loading layout and later pages show the smaller inline
                // progress bar.
                if (fragment.page < 1) {
                    fragment.showLoading();
                } else {
                    fragment.showProgress();
                }
            }
        }
    }

    /**
     * Fetches the keyword list in the background for the tag cloud shown on an empty search. It
     * shows the centered loader while running, and on completion it hides the loader and fills the
     * tags.
     */
    private static class KeywordLoadTask extends AsyncTask<Void, Integer, List<String>> {
        private WeakReference<SearchFragment> fragmentRef;

        private KeywordLoadTask(SearchFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public List<String> doInBackground(Void... v) {
            return RingtoneRepository.getKeywords();
        }

        @Override
        public void onPostExecute(List<String> result) {
            super.onPostExecute(result);
            SearchFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.getContext() != null) {
                fragment.hideLoading();
                // An empty result hides the loader and leaves the tag cloud unchanged.
                if (result.size() == 0) {
                    return;
                }
                fragment.showKeywords(result);
            } else {
                cancel(true);
            }

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            SearchFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.getContext() != null) {
                fragment.showLoading();
            }
        }
    }
}
