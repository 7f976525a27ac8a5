/*
 * Shows a scrolling list of ringtone rows with native ad placeholder rows mixed in, and keeps that
 * list in step with a paged data source. Pages come from a PagedList: replacePager starts a fresh
 * list from the first page, while loadMore and appendAndRefresh add later pages with an item-range
 * insert notification. appendRingtones inserts placeholder entries whose id is NATIVE_AD_KEY.
 * getItemViewType turns each entry into view type 0 or 1, and onCreateViewHolder and
 * onBindViewHolder build and fill the matching holder, with ad holders going through loadNativeAd.
 * Playing state is shared with the RingtoneController singleton and the static playingIconHash.
 * The constructor registers a broadcast receiver that stays registered until unregisterAdsReceiver
 * is called.
 */
package com.ixralin.android.ringtones.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.ixralin.android.ringtones.AdConstants;
import com.ixralin.android.ringtones.R;
import com.ixralin.android.ringtones.SearchActivity;
import com.ixralin.android.ringtones.ads.AdHelper;
import com.ixralin.android.ringtones.data.AppUtils;
import com.ixralin.android.ringtones.data.DateFormatter;
import com.ixralin.android.ringtones.data.PagedList;
import com.ixralin.android.ringtones.player.RingtoneController;
import com.ixralin.android.ringtones.listener.EventListener;
import com.ixralin.android.ringtones.listener.ItemEventListener;
import com.ixralin.android.ringtones.model.Ringtone;
import com.ixralin.android.ringtones.monitor.TpMonitor;
import com.ixralin.android.ringtones.prefs.AppPreferences;
import com.ixralin.android.ringtones.tracking.EventTracker;
import com.tp.inappbilling.analytics.AnalyticsManager;
import com.tp.inappbilling.billing.BillingManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.stream.Collectors;

public class RingtoneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Static, so it is shared by every adapter instance; setRingtoneListener keeps at most one
     * entry in it.
     */
    private static List<EventListener<Ringtone>> ringtoneListeners = new ArrayList<>();
    /**
     * Hash of the status icon view that was last bound to the playing ringtone. Later binds
     * compare against it to tell that a recycled holder used to show the playing row.
     */
    public static int playingIconHash = 0;
    /**
     * Holds ringtones and ad placeholders together, so an index into this list is the adapter
     * position.
     */
    private List<Ringtone> ringtones;
    private PagedList<Ringtone> pager;
    private Context context;
    private ItemEventListener itemListener;
    private boolean premium;
    private boolean searchMode = false;
    private boolean showAds;
    private int adInterval = 10;
    private NativeAd nativeAd;
    /**
     * Counts ad-row binds; loadNativeAd uses it to choose between reusing nativeAd and sending a
     * new request.
     */
    private int adCounter = 0;
    private boolean scrollTracking = false;
    private AdsStateReceiver adsStateReceiver;
    private RecyclerView recyclerView;
    private boolean requestMode;
    /**
     * Static, so each id is reported at most once per process, across all adapters.
     */
    private static final Set<String> trackedIds = new HashSet<>();

    public static List<EventListener<Ringtone>> getRingtoneListeners() { return ringtoneListeners; }

    public RingtoneAdapter(final Context context, List<Ringtone> ringtones, RecyclerView homeView) {
        if (context instanceof SearchActivity) {
            searchMode = true;
        }

        this.context = context;
        this.recyclerView = homeView;
        this.showAds = AppPreferences.getInstance().isSupportNative();
        this.premium = AppPreferences.getInstance().isRemoveAds();
        this.adInterval = AppPreferences.getInstance().getInt("native_ad_count", adInterval);
        // showAds and adInterval are assigned above because appendRingtones reads them to place
        // the ad rows.
        appendRingtones(ringtones);

        adsStateReceiver = new AdsStateReceiver();
        // The receiver keeps a reference to this adapter and its context until
        // unregisterAdsReceiver runs.
        context.registerReceiver(adsStateReceiver, new IntentFilter("changeAdsStateshowOpenAds"));
    }

    /**
     * Creates the backing list on first use, then appends the batch. With ads on, a placeholder
     * goes before batch index i when i > 1 and (i + adInterval - 3) % adInterval == 0. For
     * example, with adInterval 10 that is i = 3, 13, 23, so the first ad sits after three rows.
     * The index restarts at 0 for each batch, so every appended page repeats the pattern.
     */
    private void appendRingtones(List<Ringtone> newRingtones) {
        if (ringtones == null) {
            ringtones = new ArrayList<>();
        }

        // The remove-ads preference is read again on every call, rather than taken from the
        // premium field.
        if (showAds && !AppPreferences.getInstance().isRemoveAds()) {
            for (int i = 0; i < newRingtones.size(); i++) {
                // insert a native ad placeholder every adInterval items
                if (i > 1 && (i + adInterval - 3) % adInterval == 0) {
                    ringtones.add(Ringtone.newRingtone(AdConstants.NATIVE_AD_KEY, "", ""));
                }

                ringtones.add(newRingtones.get(i));
            }

        } else {
            if (ringtones.size() > 0) {
                ringtones.addAll(newRingtones);
            } else {
                // When the list is empty, the caller's list object itself becomes the backing
                // list, so later appends add to that object.
                ringtones = newRingtones;
            }
        }
    }

    /**
     * Runs when an ad request succeeds. The ad held before is destroyed first, because only one ad
     * is kept in nativeAd.
     */
    private void bindNativeAd(final AdViewHolder holder, final NativeAd loadedNativeAd) {
        if (this.nativeAd != null) {
            this.nativeAd.destroy();
        }
        FrameLayout adContainer = holder.adContainer;
        this.nativeAd = loadedNativeAd;

        RelativeLayout layout;
        // Facebook-mediated ads need their own layout; every other ad uses the unified layout.
        if (AdHelper.isFacebookMediated(nativeAd))
            layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.native_ad_fan_unified, null);
        else
            layout = (RelativeLayout) LayoutInflater.from(context)
                                                 .inflate(R.layout.native_ad_unified, null);

        NativeAdView adView = layout.findViewById(R.id.nativeAd);
        AdHelper.bindNativeAd(this.nativeAd, adView, adContainer);
        adContainer.removeAllViews();
        adContainer.addView(layout);
    }

    /**
     * Worked trace of the reuse test while an ad is held: a bind at adCounter 0, 4, 8 … 40 sends a
     * new request, and 1–3, 5–7 and 41 or more reuse the ad. With no ad yet, every bind requests
     * one. Both paths increment adCounter.
     */
    private void loadNativeAd(final AdViewHolder holder) {
        if (context != null) {
            // reuse the loaded ad; a new one is requested on every 4th bind up to 40
            if (nativeAd != null && adCounter != 0 && (adCounter <= 0 || adCounter % 4 != 0 || adCounter >= 41)) {
                // Reuse path: a new layout is inflated for this holder and bound to the same
                // NativeAd object that other rows show.
                FrameLayout adContainer = holder.adContainer;
                RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context)
                        .inflate(AdHelper.isFacebookMediated(nativeAd) ? R.layout.native_ad_fan_unified : R.layout.native_ad_unified, null);
                NativeAdView adView = layout.findViewById(R.id.nativeAd);
                AdHelper.bindNativeAd(nativeAd, adView, holder.adContainer);
                adContainer.removeAllViews();
                adContainer.addView(layout);
                holder.adContainer.setVisibility(View.VISIBLE);
                adCounter++;
                return;
            }

            adCounter++;
            // SearchActivity contexts use the search ad unit string; all others use the regular
            // native unit.
            String unitId = context.getString(searchMode ? R.string.admod_ad_native_search_id : R.string.admod_ad_native_id);
            final AdLoader.Builder builder = new AdLoader.Builder(context, unitId);
            builder.forNativeAd(ad -> bindNativeAd(holder, ad));
            builder.withNativeAdOptions(AdHelper.createNativeAdOptions());
            AdLoader adLoader = builder.withAdListener(new AdListener() {
                // The builder already carries this listener, so each loader rebuilt from it
                // reports back here and shares failCount. The first attempt plus two retries are
                // made; the third failure is tracked and reported instead of retried.
                int failCount = 0;
                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    super.onAdFailedToLoad(error);
                    AppUtils.logDebug("load native failed: " + error.getMessage());
                    // The container is hidden on every failure, including ones that will be
                    // retried.
                    holder.adContainer.setVisibility(View.GONE);
                    if (failCount < 2) {
                        failCount++;
                        builder.build().loadAd(AdHelper.createAdRequest());

                    } else {
                        EventTracker.getInstance().trackEvent("e1_native_fail_to_show");
                        TpMonitor.getInstance().reportAds("native", "fail", error.getCode());
                        AdHelper.requestInterstitialLoad();
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // For subscribed users, nothing is shown or reported and no interstitial load
                    // is requested.
                    if (BillingManager.getInstance().isSubscribed()) {
                        return;
                    }
                    AppUtils.logDebug("load native ad onAdLoaded");
                    EventTracker.getInstance().trackEvent("e1_native_showed");
                    TpMonitor.getInstance().reportAds("native", "success", 9999);
                    holder.adContainer.setVisibility(View.VISIBLE);
                    // An interstitial load is requested after a success and also after the final
                    // failure.
                    AdHelper.requestInterstitialLoad();
                }
            }).build();
            AppUtils.logDebug("load native ad !!!!!!");
            adLoader.loadAd(AdHelper.createAdRequest());
        }
    }

    private void updateFavoriteIcon(RingtoneViewHolder holder, final Ringtone ringtone) {
        boolean fav = AppUtils.isFavorite(context, ringtone);
        int icon = fav ? R.drawable.icon_delete_favorite : R.drawable.icon_add_favorite;
        holder.favoriteButton.setImageResource(icon);
    }

    /**
     * Because the list is static, this replaces the listener seen by every adapter instance.
     */
    public void setRingtoneListener(EventListener<Ringtone> listener) {
        if (ringtoneListeners.size() > 0) {
            ringtoneListeners.clear();
        }
        ringtoneListeners.add(listener);
    }

    /**
     * Never fails on an empty list or a negative index; it returns a blank Ringtone instead. An
     * index past the end is walked back to the last item. For example, with 5 items, index 8
     * returns item 4.
     */
    public Ringtone getRingtone(int index) {
        if (ringtones == null || ringtones.isEmpty() || index < 0) {
            return new Ringtone();
        }

        if (index >= getItemCount() && index > 0) {
            while (index >= getItemCount()) {
                index--;
            }
        }

        return ringtones.get(index);
    }

    public PagedList<Ringtone> getPager() { return pager; }

    public List<Ringtone> getRingtones() {
        return ringtones;
    }

    /**
     * Compares each row's id with String.valueOf(id) and returns the first match, or -1 if none
     * matches. Placeholder rows are checked too.
     */
    public int indexOfId(Object id) {
        for (int i = 0; i < getItemCount(); i++) {
            if (getRingtone(i).getId().equals(String.valueOf(id))) {
                return i;
            }
        }

        return -1;
    }

    public boolean isPremium() {
        return this.premium;
    }

    /**
     * Returns false when there is no pager or it has no next page. Otherwise it appends the next
     * page and returns true.
     */
    public boolean loadMore() {
        if (pager == null || !pager.hasNextPage()) {
            return false;
        } else {
            if (scrollTracking) {
                int currentPage = AppPreferences.getInstance().getLoadHomePageCount();
                int nextPage;
                // The stored page counter cycles from 1 to 20. For example, 5 becomes 6, and 20
                // wraps to 1; the event name carries the new value.
                if (currentPage < 20) {
                    nextPage = currentPage + 1;
                } else {
                    nextPage = 1;
                }
                AppPreferences.getInstance().setLoadHomePageCount(nextPage);
                EventTracker.getInstance().trackEvent("e2_scroll_home_page_" + nextPage);
                TpMonitor.getInstance().reportPageCount();
            }

            appendAndRefresh(pager.nextPage());
            return true;
        }
    }

    /**
     * Keeps the non-ad rows above the last visible position and fills the remaining non-ad slots
     * with fresh incoming items. Incoming items are fresh when their url is non-empty and not
     * already among the kept rows. Trace: 12 non-ad rows, 7 kept, 9 fresh → the first 5 fill the
     * list and the other 4 are returned. Returns null when the list is null, the position is ≤ 0,
     * or any step throws.
     */
    public List<Ringtone> mergeHomepage(final List<Ringtone> newRingtonesList, final LinearLayoutManager layoutManager) {
        try {
            int firstVisiblePosition = layoutManager.findLastVisibleItemPosition();
            // findLastVisibleItemPosition gives -1 when nothing is laid out, so that case is
            // skipped along with position 0.
            if (ringtones != null && firstVisiblePosition > 0) {
                // filter out ADS if exist

                List<Ringtone> rowsWithoutAds = ringtones.subList(0, getItemCount())
                        .stream()
                        .filter(ringtone -> !AdConstants.NATIVE_AD_KEY.equals(ringtone.getId()))
                        .collect(Collectors.toList());

                List<Ringtone> keptRows = ringtones.subList(0, firstVisiblePosition)
                        .stream()
                        .filter(ringtone -> !AdConstants.NATIVE_AD_KEY.equals(ringtone.getId()))
                        .collect(Collectors.toList());

                ArrayList<String> currentUrls = new ArrayList<>();
                ArrayList<Ringtone> newRingtones = new ArrayList<>();
                for (Ringtone item : keptRows) {
                    currentUrls.add(item.getUrl());
                }
                for (Ringtone i : newRingtonesList) {
                    if (!currentUrls.contains(i.getUrl()) && !i.getUrl().isEmpty()) {
                        newRingtones.add(i);
                    }
                }

                // Number of non-ad rows at or after the cut point. The same number of fresh items
                // replaces them, so the non-ad row count stays the same.
                int numberNeedToRemove = rowsWithoutAds.size() - keptRows.size();
                List<Ringtone> endList = new ArrayList<>();
                // If there are fewer fresh items than numberNeedToRemove, subList throws before
                // the clear below. The catch then logs the error and the list is left unchanged.
                List<Ringtone> removedItems = newRingtones.subList(0, numberNeedToRemove);
                keptRows.addAll(removedItems);
                newRingtones.removeAll(removedItems);
                endList.addAll(newRingtones);
                /// set again data, not notifyDataset
                ringtones.clear();
                // Rebuilding through appendRingtones puts the ad placeholders back in their usual
                // pattern.
                appendRingtones(keptRows);

                return endList;
            }
        }

        catch (Exception e) {
            AppUtils.logDebug("homepage merge failed: " + e.getMessage());
        }
        return null;
    }

    /**
     * Any exception from the notify call is logged and not rethrown.
     */
    public void notifyChangedSafely() {
        try {
            notifyDataSetChanged();

        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    public void notifyRangeInsertedSafely(int positionStart, int itemCount) {
        try {
            notifyItemRangeInserted(positionStart, itemCount);

        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * A null pager is ignored. The list is set to null so appendRingtones starts a fresh list
     * instead of appending to the old one.
     */
    public void replacePager(PagedList<Ringtone> newPager) {
        if (newPager != null) {
            ringtones = null;
            setPager(newPager);
            appendRingtones(newPager.nextPage());
            // Sets the controller id that onBindViewHolder compares with each row id before the
            // full refresh.
            RingtoneController.getInstance().setRingtoneId(-1);
            notifyChangedSafely();
        }

    }

    public void setScrollTracking(boolean scrollTracking) { this.scrollTracking = scrollTracking; }

    public void setPager(PagedList<Ringtone> pager) {
        this.pager = pager;
    }

    public void setItemListener(ItemEventListener listener) {
        this.itemListener = listener;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setPremium(boolean premium) { this.premium = premium; }

    public void setRequestMode(boolean requestMode) { this.requestMode = requestMode; }

    /**
     * NullPointerException and IllegalStateException from the unregister call are logged, not
     * thrown.
     */
    public void unregisterAdsReceiver() {
        if (adsStateReceiver != null) {
            try {
                context.unregisterReceiver(adsStateReceiver);

            } catch (NullPointerException | IllegalStateException ex) {
                AppUtils.logException(ex, "Error unregisterAdsStateReceiver");
            }
        }
    }

    /**
     * Null or empty input is ignored. The inserted count includes placeholders. For example, 20
     * rows plus 20 new ones with adInterval 10 inserts 22 items at positions 20–41.
     */
    public void appendAndRefresh(List<Ringtone> ringtones) {
        if (ringtones != null && !ringtones.isEmpty()) {
            int lastIndex = getItemCount();
            appendRingtones(ringtones);
            notifyRangeInsertedSafely(lastIndex, getItemCount() - lastIndex);
        }
    }

    @Override
    public int getItemCount() {
        return ringtones.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Placeholders map to type 1 and ringtones to type 0. An out-of-range position falls
        // through to type 1, the ad type.
        if (position < ringtones.size()) {
            final Ringtone ringtone = getRingtone(position);
            if (ringtone != null) {
                if (AdConstants.NATIVE_AD_KEY.equals(ringtone.getId())) {
                    return 1;
                }

                return 0;
            }
        }

        return 1;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof RingtoneViewHolder) {
            final RingtoneViewHolder viewHolder = (RingtoneViewHolder) holder;
            final Ringtone item = getRingtone(position);
            viewHolder.position = position;

            // Each view carries the item under a keyed tag and the position as its plain tag, so
            // code holding only the view can find its row.
            viewHolder.nameText.setTag(R.id.id_set_tag_ringtone, item);
            viewHolder.statusIcon.setTag(R.id.id_set_tag_ringtone, item);
            viewHolder.layout.setTag(R.id.id_set_tag_ringtone, item);
            viewHolder.favoriteButton.setTag(R.id.id_set_tag_ringtone, item);

            viewHolder.nameText.setTag(position);
            viewHolder.statusIcon.setTag(position);
            viewHolder.layout.setTag(position);
            viewHolder.favoriteButton.setTag(position);

            // Entries that are not ringtones show only centered, padded name text, with the icon
            // and favorite button hidden.
            if (!item.isRingtone()) {
                viewHolder.favoriteButton.setVisibility(View.GONE);
                viewHolder.statusIcon.setVisibility(View.GONE);
                viewHolder.nameText.setGravity(Gravity.CENTER);
                int padding = context.getResources().getDimensionPixelOffset(R.dimen.padding_list);
                viewHolder.nameText.setPadding(0, padding, padding, padding);

            } else {
                // A recycled holder may come from such a row, so its views are restored first.
                viewHolder.favoriteButton.setVisibility(View.VISIBLE);
                viewHolder.statusIcon.setVisibility(View.VISIBLE);
                viewHolder.nameText.setGravity(Gravity.START);
                viewHolder.nameText.setPadding(0, 0, 0, 0);
                int finalId = 0;
                // The row counts as playing when the controller's id, turned into a string, equals
                // the item id.
                boolean isMatched = String.valueOf(RingtoneController.getInstance().getRingtoneId()).equals(item.getId());
                if (isMatched) {
                    RingtoneController.getInstance().setDownloadState(false, item.isOnline());
                    finalId = R.drawable.icon_playing;
                    // The controller is bound to this row's progress bar and icon, and this icon
                    // is recorded as the playing one.
                    playingIconHash = viewHolder.statusIcon.hashCode();
                    RingtoneController.getInstance().bindViews(viewHolder.progressBar, viewHolder.statusIcon);

                } else {
                    // This holder last showed the playing row but now holds another item, so the
                    // controller's download state is set with true.
                    if (viewHolder.statusIcon.hashCode() == playingIconHash) {
                        RingtoneController.getInstance().setDownloadState(true, item.isOnline());
                    }

                    viewHolder.progressBar.setVisibility(View.GONE);
                    if ("pause".equals(item.getStatus())) {
                        finalId = R.drawable.icon_pause;

                    } else {
                        // When a downloaded copy exists, the bound item is changed in place to
                        // point at the local file and marked not online.
                        final Ringtone downloadedRingtone = AppUtils.findDownloadedRingtone(item);
                        if (downloadedRingtone != null) {
                            item.file(downloadedRingtone.getFile());
                            item.setOnline(false);
                            finalId = R.drawable.icon_delete_download;

                        } else {
                            finalId = R.drawable.icon_normal;
                        }
                    }
                }
                viewHolder.statusIcon.setImageResource(finalId);

                // Paused or playing items show the controller's current progress. Other
                // non-matching rows keep the bar hidden from above.
                if ("playing".equals(item.getStatus()) || "pause".equals(item.getStatus())) {
                    viewHolder.progressBar.setProgress(RingtoneController.getInstance().getProgressPercent());
                    viewHolder.progressBar.setVisibility(View.VISIBLE);
                }

                if (requestMode) {
                    // timeText is looked up only in request mode, and this is the only place it is
                    // used. The created date is read as milliseconds in a GMT+0 calendar.
                    Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+0"));
                    cal.setTimeInMillis(item.getCreatedDate());
                    viewHolder.timeText.setText(DateFormatter.format(cal.getTime()));
                }
            }

            updateFavoriteIcon(viewHolder, item);
            viewHolder.nameText.setText(item.getName());

            // Set.add returns true only the first time an id is added, which gives the once-per-id
            // event.
            if (trackedIds.add(item.getId())) {
                AnalyticsManager.getSharedInstance().trackEvent("9tnm0b");
            }
            viewHolder.nameText.setTypeface(AppUtils.getTypeface());

            if (itemListener != null) {
                itemListener.onViewBound(viewHolder);
            }

        } else if (holder instanceof AdViewHolder) {
            // Subscribed users get a hidden container and no ad request.
            if (BillingManager.getInstance().isSubscribed()) {
                ((AdViewHolder) holder).adContainer.setVisibility(View.GONE);
            } else {
                ((AdViewHolder) holder).adContainer.setVisibility(View.VISIBLE);
                loadNativeAd((AdViewHolder) holder);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Type 0 becomes a ringtone row, and every other type becomes an ad row. requestMode has
        // to be set before holders are created, because it picks the layout and whether timeText
        // exists.
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(requestMode ? R.layout.ringtone_listview_request : R.layout.ringtone_listview, parent, false);
            holder = new RingtoneViewHolder(v, this);

        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_row_item, parent, false);
            holder = new AdViewHolder(v, this);
        }
        return holder;
    }

//////////  ViewHolder  /////////
    private class AdViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout adContainer;

        public AdViewHolder(View itemView, final RingtoneAdapter adapter) {
            super(itemView);
            this.adContainer = itemView.findViewById(R.id.ad_placeholder);

            // The container starts hidden; binding or a loaded ad makes it visible.
            this.adContainer.setVisibility(View.GONE);
        }
    }

    public class RingtoneViewHolder extends RecyclerView.ViewHolder {
        private WeakReference<RingtoneAdapter> adapterRef;
        /**
         * The adapter position as of the most recent bind.
         */
        public int position;
        public RelativeLayout layout;
        public ImageView statusIcon;
        public TextView nameText;
        public TextView timeText;
        public ImageView favoriteButton;
        public ProgressBar progressBar;

        public RingtoneViewHolder(View itemView, final RingtoneAdapter adapter) {
            super(itemView);
            this.adapterRef = new WeakReference<>(adapter);

            this.layout = itemView.findViewById(R.id.list_ringtone_layout);
            this.statusIcon = itemView.findViewById(R.id.icon_list_ringtone_status);
            this.progressBar = itemView.findViewById(R.id.progressBarTimeRingDetail);
            this.nameText = itemView.findViewById(R.id.ringtone_list_name);
            // Outside request mode, timeText stays null.
            if (adapter.requestMode)
                this.timeText = itemView.findViewById(R.id.ringtone_time);

            this.favoriteButton = itemView.findViewById(R.id.btn_click_img);

            // The holder is stored as the row view's tag, so it can be retrieved from the view.
            itemView.setTag(this);
        }

        /**
         * v must be an ImageView, or the cast throws. The icon reflects
         * AppUtils.isFavoriteRingtone for the given ringtone.
         */
        public void bindFavoriteIcon(View v, Ringtone ringtone) {
            boolean fav = AppUtils.isFavoriteRingtone(context, ringtone);
            ((ImageView) v).setImageResource(fav ? R.drawable.icon_delete_favorite : R.drawable.icon_add_favorite);
        }
    }

    private class AdsStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts flagged as coming from detail are ignored. A missing open-ads flag counts
            // as true, which hides the ads.
            boolean fromDetail = intent.getBooleanExtra("changeAdsStateshowOpenAdsDetail", false);
            boolean openAdShowing = intent.getBooleanExtra("changeAdsStateshowOpenAds", true);
            if (ringtones != null && !fromDetail && recyclerView != null) {
                for (int i = 0; i < getItemCount(); i++) {
                    final Ringtone ringtone = getRingtone(i);
                    if (ringtone != null && ringtone.getId().equals(AdConstants.NATIVE_AD_KEY)) {
                        // Only placeholder rows that currently have an attached holder are found;
                        // rows off screen are left as they are.
                        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
                        if (viewHolder != null && viewHolder instanceof AdViewHolder) {
                            AdViewHolder adViewHolder = (AdViewHolder) viewHolder;
                            // INVISIBLE keeps the row's space while an open ad shows; VISIBLE
                            // brings the ad back.
                            adViewHolder.adContainer.setVisibility(openAdShowing ? View.INVISIBLE : View.VISIBLE);
                        }
                    }
                }
            }
        }
    }
}
