/*
 * Base for ringtone list fragments that share one RingtoneController player. Subclasses inflate
 * the view in createContentView and set recyclerView and progressBar in initViews, after which
 * onCreateView observes the billing subscription so premium state reaches the adapter. Adapters
 * call itemEventListener for each bound row, which routes taps to play or pause, favorite toggling
 * or the detail screen, and updateEventListener to copy download and favorite changes into the
 * listed ringtone. Playback registers playListener under the fragment's class name; it drives the
 * loading spinner and keep-screen-on state and is removed in onDestroy.
 */
package com.ixralin.android.ringtones.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.ixralin.android.ringtones.BaseActivity;
import com.ixralin.android.ringtones.DetailActivity;
import com.ixralin.android.ringtones.MainApplication;
import com.ixralin.android.ringtones.R;
import com.ixralin.android.ringtones.adapter.RingtoneAdapter;
import com.ixralin.android.ringtones.tracking.EventTracker;
import com.ixralin.android.ringtones.data.AppUtils;
import com.ixralin.android.ringtones.player.RingtoneController;
import com.ixralin.android.ringtones.listener.EventHolder;
import com.ixralin.android.ringtones.listener.EventListener;
import com.ixralin.android.ringtones.listener.ItemEventListener;
import com.ixralin.android.ringtones.model.Ringtone;
import com.ixralin.android.ringtones.prefs.AppPreferences;
import com.tp.inappbilling.billing.BillingManager;

public abstract class BaseRingtoneFragment<T extends BaseActivity> extends Fragment {
    protected RecyclerView recyclerView;
    protected ProgressBar progressBar;

    protected int currentPage = 0;
    /**
     * Id of the last ringtone started from this list, -1 until one is; onBind compares it as a
     * string to re-attach the player's views to a recycled row.
     */
    protected int playingId = -1;
    private int maxListenSeconds;
    private T hostActivity;
    /**
     * Kept across view recreation so the previous view can be detached from its old parent in
     * onCreateView.
     */
    private View rootView = null;

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the shared player whenever the fragment leaves the foreground.
        RingtoneController.getInstance().pause();
    }

    protected T getHostActivity() {
        return hostActivity;
    }

    /**
     * Attached to the controller on each new playback: onIdle with an online ringtone shows the
     * spinner and keeps the screen on, and stop or completion turns keep-screen-on off again,
     * while error and playing only hide the spinner.
     */
    private RingtoneController.RingStateListener playListener = new RingtoneController.RingStateListener() {
        @Override
        public void onError(Ringtone ringtone) {
            hideProgress();
        }

        @Override
        public void onStop(Ringtone ringtone) {
            getHostActivity().clearKeepScreenOn();
            hideProgress();
        }

        @Override
        public void onCompleted(Ringtone ringtone) {
            getHostActivity().clearKeepScreenOn();
            hideProgress();
        }

        @Override
        public void onPlaying(Ringtone ringtone) {
            hideProgress();
        }

        @Override
        public void onResumed(Ringtone ringtone) {
        }

        @Override
        public void onPaused(Ringtone ringtone) {
        }

        @Override
        public void onIdle(Ringtone ringtone) {
            // Offline or missing ringtones skip both the spinner and keep-screen-on.
            if (ringtone == null || !ringtone.isOnline()) {
                return;
            }
            getHostActivity().keepScreenOn();
            showProgress();
        }
    };
    protected ItemEventListener itemEventListener = new ItemEventListener() {
        @Override
        public void onBind(RecyclerView.ViewHolder baseHolder) {
            try {
                RingtoneAdapter.RingtoneViewHolder holder = (RingtoneAdapter.RingtoneViewHolder) baseHolder;
                // One listener serves the row, status icon, name and favorite views and branches
                // on the clicked view's id; any id other than the status icon and the favorite
                // image opens the detail screen.
                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View item) {
                        int itemId = item.getId();
                        // The ringtone is read from the row's tag at click time, not at bind time,
                        // so a recycled row acts on whatever it now shows.
                        Ringtone ringtone = (Ringtone) holder.layout
                                .getTag(R.id.id_set_tag_ringtone);
                        if (item.getId() == R.id.icon_list_ringtone_status) {
                            ImageView statusIcon = itemId == R.id.icon_list_ringtone_status ? (ImageView) item : holder.statusIcon;
                            // Records this icon in the adapter's static playingIconHash field
                            // before playback starts.
                            RingtoneAdapter.playingIconHash = statusIcon.hashCode();
                            playRingtone(holder.progressBar, statusIcon, ringtone);
                        } else if (item.getId() == R.id.btn_click_img) {
                            AppUtils.toggleFavorite(getContext(), ringtone);
                            holder.bindFavoriteIcon(holder.favoriteButton, ringtone);
                        } else {
                            RecyclerView rv = recyclerView;
                            if(rv != null){
                                RingtoneAdapter adapter = (RingtoneAdapter) rv.getAdapter();
                                if(adapter != null) {
                                    // Shares the adapter's current list with DetailActivity
                                    // through its static field before opening it.
                                    DetailActivity.ringtoneList = adapter.getRingtones();
                                }
                            }else{
                                AppUtils.logMessage("BaseFragment recycleViewLoadListener");
                            }

                            // A ringtone counts as online unless it is in AppUtils.localRingtones.
                            ringtone.setOnline(!AppUtils.localRingtones.contains(ringtone));
                            openDetailActivity(ringtone, false);
                        }
                    }
                };
                holder.layout.setOnClickListener(clickListener);
                holder.statusIcon.setOnClickListener(clickListener);
                holder.nameText.setOnClickListener(clickListener);
                holder.favoriteButton.setOnClickListener(clickListener);
                holder.favoriteButton.findViewById(R.id.btn_click_img)
                        .setOnClickListener(clickListener);

                // Re-points the controller's progress bar and icon at this holder when it shows
                // the ringtone being played, so playback state follows a recycled row.
                Ringtone ringtone = (Ringtone) holder.layout.getTag(R.id.id_set_tag_ringtone);
                if(ringtone != null
                        && String.valueOf(playingId).equals(ringtone.getId())) {
                    RingtoneController.getInstance().bindViews(holder.progressBar, holder.statusIcon);
                }
            } catch (Exception e) {
                AppUtils.logException(e);
                AppUtils.logMessage("BaseFragment recycleViewLoadListener");
            }
        }
    };

    /**
     * Only UpdateDownload and UpdateFavorite events change the list. The event carries a separate
     * Ringtone, so its online, favorite and file values are copied onto the adapter's instance
     * with the same id before that row is redrawn.
     */
    protected EventListener<Ringtone> updateEventListener = new EventListener<Ringtone>() {
        @Override
        public void onEvent(EventHolder<Ringtone> holder, int position) {
            RecyclerView rv = recyclerView;
            if (rv == null || rv.getAdapter() == null || position < 0) {
                AppUtils.logMessage("update from outside activity");
                return;
            }
            String type = holder.getType();
            if (type.equals("UpdateDownload") || type.equals("UpdateFavorite")) {
                RingtoneAdapter adapter = (RingtoneAdapter) recyclerView.getAdapter();
                Ringtone ringtone = holder.getData();
                int index = adapter.indexOfId(ringtone.getId());
                Ringtone curRingtone = adapter.getRingtone(index);
                if (curRingtone != null) curRingtone.online(ringtone.isOnline())
                        .favorite(ringtone.favorite())
                        .file(ringtone.getFile());
                AppUtils.saveRingtoneState();
                // Skips the redraw when index is at or past the item count.
                if (recyclerView.getAdapter().getItemCount() <= index) return;
                recyclerView.getAdapter().notifyItemChanged(index);
            }
        }
    };

    private void onPremiumChanged(final Boolean isPremium) {
        if(recyclerView == null) return;
        final RingtoneAdapter adapter = (RingtoneAdapter) recyclerView.getAdapter();
        if(adapter == null) return;
        // Skips the full redraw when the adapter already has this premium state.
        if(adapter.isPremium() == isPremium) return;
        adapter.setPremium(isPremium);
        adapter.notifyDataSetChanged();
    }

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container);

    protected void openDetailActivity(Ringtone ringtone, boolean isPlay) {
        // getContext() returns null when detached, so the host activity is the fallback.
        Context context = getContext() == null ? getHostActivity() : getContext();
        if(context == null) return;
        try {
            // Stops and clears the shared player first so list playback does not carry on into the
            // detail screen.
            RingtoneController.getInstance().stopInternal();
            RingtoneController.getInstance().clearRingtone();
            Intent intent = new Intent(context, DetailActivity.class);
            // The ringtone travels as Gson JSON under KeyRingtone, alongside the isPlay flag.
            intent.putExtra("KeyRingtone", new Gson().toJson(ringtone));
            intent.putExtra("isPlay",isPlay);
            // Needed because getContext() here yields the application context, and Android refuses
            // to start an activity from a non-activity context without FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every subclass except HomeListFragment re-centres on DetailActivity.currentIndex when it
        // resumes.
        if (!(this instanceof HomeListFragment)) {
            scrollToPositionCentered(DetailActivity.currentIndex);
        }
    }

    protected void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    protected void playRingtone(ProgressBar progressBar, ImageView statusIcon, final Ringtone ringtone) {
        try {
            EventTracker.getInstance().logEvent("e2_play_click_icon");

            // A non-numeric id throws here and is only logged.
            int id = Integer.parseInt(ringtone.getId());
            RingtoneController controller = RingtoneController.getInstance();
            // Tapping the ringtone already loaded in the controller toggles pause and resume; any
            // other one is started fresh with this fragment's listener attached.
            if (controller.getRingtoneId() != id) {
                playingId = id;
                // Keyed by the subclass's simple name, the same key onDestroy removes.
                controller.addListener(getClass().getSimpleName(), playListener);
                controller.setSource("list");
                controller.play(ringtone, getHostActivity(), progressBar,
                        statusIcon);
            } else {
                controller.togglePlayPause();
            }
        } catch (Exception e) {
            AppUtils.logException(e);
            AppUtils.logMessage("BaseFragment playringtone");
        }
    }

    protected abstract void initViews(View view);

    protected void scrollToPositionCentered(int index) {
        try {
            if(recyclerView != null) {
                int firstVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                int lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                // pivot is two and a half visible spans and mid the centre of what is shown. With
                // items 10 to 16 visible, pivot is 15 and mid 13: for index 50 the list jumps to
                // 35 and then smooth-scrolls, while index 20, only 7 away, just smooth-scrolls.
                int pivot = (lastVisibleItem - firstVisibleItem) * 5 / 2;
                int mid = (lastVisibleItem + firstVisibleItem) >> 1;
                // When the target is far away, jump close to it first so the smooth scroll stays short
                if (Math.abs(mid - index) > pivot) {
                    int hIndex = index < mid ? index + pivot : index - pivot;
                    recyclerView.scrollToPosition(hIndex);
                }
                recyclerView.smoothScrollToPosition(index);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    protected void showProgress() {
        if(progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The cast checks only BaseActivity, the erasure of T.
        hostActivity = (T) getActivity();
    }

    @Override
    public Context getContext() {
        Context context = super.getContext();
        // Yields the application context whenever the fragment is attached and null otherwise, so
        // callers never receive the activity itself from here.
        return context != null ? MainApplication.getInstance().getApplicationContext() : context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                    Bundle savedInstanceState) {
        // A view left from an earlier creation is detached from its old parent before a new one
        // replaces it.
        if (rootView != null) {
            try {
                ViewGroup viewGroup = (ViewGroup) rootView.getParent();
                if (viewGroup != null) viewGroup.removeView(rootView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        rootView = createContentView(inflater, null);

        try {
            initViews(rootView);

            // Reads max_listen from preferences, with the current value as default.
            maxListenSeconds = AppPreferences.getInstance().getInt("max_listen", maxListenSeconds);
            AppPreferences.getInstance().isSupportInter();
            // Observing with the view's lifecycle owner ends premium updates when this view is
            // destroyed; failures in initViews or here are logged and the view is still returned.
            BillingManager.getInstance().getSubscribedLiveData().observe(getViewLifecycleOwner(), this::onPremiumChanged);
        } catch (Exception e) {
            AppUtils.logException(e, "Error: ");
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the playback listener registered under this class's name in playRingtone.
        RingtoneController.getInstance().removeListener(getClass().getSimpleName());
    }

    @Override
    public void onDestroyView() {
        try {
            // A null recyclerView throws here and is caught, so the view is still torn down.
            if (recyclerView.getAdapter() != null) {
                ((RingtoneAdapter) recyclerView.getAdapter()).unregisterAdsReceiver();
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        super.onDestroyView();
    }
}
