/*
 * Shows one ringtone from the shared static ringtoneList and lets the user play it, step to the
 * previous or next entry, download it, mark it as a favorite, delete it, or set it as the
 * ringtone, notification, alarm or a contact's ringtone. Playback goes through the shared
 * RingtoneController, whose RingStateListener callbacks drive the progress loop, the equalizer,
 * the PlaybackTimer that flips to a native-ad page or shows the next-ringtone hint, and a
 * three-second auto-next countdown. Setting a ringtone passes through several dialog activities
 * that reply by broadcast, and through permission and activity results, with pendingSetType
 * carrying the chosen action between them. A download pairs a FileCheckTask that fetches the file
 * with a DownloadTask that waits on downloadInProgress and then moves the file into downloads.
 * Leaving the screen can lead to a rate or invite dialog or an interstitial.
 */
package com.ixralin.android.ringtones;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.gson.Gson;
import com.ixralin.android.ringtones.adapter.RingtoneAdapter;
import com.ixralin.android.ringtones.ads.AdCallback;
import com.ixralin.android.ringtones.ads.AdHelper;
import com.ixralin.android.ringtones.ads.RewardedAdCallback;
import com.ixralin.android.ringtones.data.AppUtils;
import com.ixralin.android.ringtones.data.NetworkChecker;
import com.ixralin.android.ringtones.player.RingtoneController;
import com.ixralin.android.ringtones.data.RingtoneRepository;
import com.ixralin.android.ringtones.data.ServerConfig;
import com.ixralin.android.ringtones.dialogs.DialogConfirmInviteAppCut;
import com.ixralin.android.ringtones.dialogs.DialogConfirmSetting;
import com.ixralin.android.ringtones.dialogs.DialogContactPermissionConfirm;
import com.ixralin.android.ringtones.dialogs.DialogInviteAppCutWhenInterShowFail;
import com.ixralin.android.ringtones.dialogs.DialogInviteRewarded;
import com.ixralin.android.ringtones.dialogs.DialogPermissionConfirm;
import com.ixralin.android.ringtones.dialogs.DialogRingtoneQuestion;
import com.ixralin.android.ringtones.dialogs.DialogSetRingSuccess;
import com.ixralin.android.ringtones.dialogs.DialogSettingRingtoneSuccess;
import com.ixralin.android.ringtones.dialogs.DialogWarnDownloadLimited;
import com.ixralin.android.ringtones.enums.SetType;
import com.ixralin.android.ringtones.events.DeleteCallback;
import com.ixralin.android.ringtones.listener.EventHolder;
import com.ixralin.android.ringtones.listener.EventListener;
import com.ixralin.android.ringtones.model.Ringtone;
import com.ixralin.android.ringtones.monitor.TpMonitor;
import com.ixralin.android.ringtones.prefs.AppPreferences;
import com.ixralin.android.ringtones.scheduler.NotificationScheduler;
import com.ixralin.android.ringtones.tracking.EventTracker;
import com.ixralin.android.ringtones.ui.EqualizerView;
import com.tp.inappbilling.analytics.AnalyticsManager;
import com.tp.inappbilling.billing.BillingManager;
import com.tp.inappbilling.billing.TierCode;
import com.tp.inappbilling.prefs.UserSession;
import com.tp.inappbilling.ui.PurchaseVipDialog;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public class DetailActivity extends BaseActivity implements RewardedAdCallback, AdCallback {
    /**
     * Index held before the last move; reloadCurrent compares it with currentIndex to learn the
     * direction of travel, which decides the way a "nativeAd" placeholder entry is skipped.
     */
    public static int previousIndex;
    // contains ids that were requested to download.
    private static CopyOnWriteArrayList<Integer> requestedIds = new CopyOnWriteArrayList<>();
    /**
     * Shared static list this screen moves through; it can hold placeholder entries whose id is
     * "nativeAd", which moveToRingtone and showNextHint step over.
     */
    public static List<Ringtone> ringtoneList = new ArrayList<>();
    /**
     * Position of currentRingtone in ringtoneList; set from indexOfRingtone in setupContent, so it
     * is -2 when the opened ringtone is not in the list, and it is also passed to adapter
     * listeners as the event position.
     */
    public static int currentIndex = 0;
    /**
     * Contact picked for a contact ringtone; pickContact clears it before opening the picker and
     * setSystemRingtone writes the custom ringtone only when it is non-null.
     */
    private static Uri contactUri = null;
    private Ringtone currentRingtone;
    private RingtoneController playerController;
    private ImageView nextIcon;
    private ImageView previousIcon;
    private ImageView settingIcon;
    private View nextRingtoneLayout;
    private TextView maxTimeText;
    private TextView currentTimeText;
    private TextView nameText;
    private ProgressRunnable progressRunnable;
    private Handler progressHandler;
    private PlaybackTimer hideTimer;
    private SeekBar seekBar;
    private ImageView playingStatusIcon;
    /**
     * The action the user chose last; it is kept across the confirm and question dialogs,
     * permission requests and activity results, and SettingConfirmReceiver clears it when the user
     * declines.
     */
    private SetType pendingSetType;
    private ViewFlipper viewFlipper;
    private View settingDefaultLayout;
    private EqualizerView equalizerView;
    private View fakeCallView;
    private ImageView downloadIcon;
    private FileCheckTask fileCheckTask;
    private DownloadTask downloadTask;
    private PendingTask pendingTask;
    /**
     * Preview of the last ringtone set, built lazily from ringtoneUri in toggleRingtonePreview;
     * setSystemRingtone nulls it so the next preview uses the newly set uri.
     */
    private android.media.Ringtone previewRingtone;

    private View fakeCallContainer;
    private View fakeAlarmContainer;
    private View fakeSmsContainer;
    private FrameLayout adContainer;

    private boolean settingPanelOpen = false;
    private boolean fakeCallShown;
    /**
     * Set when the user approves the setting confirmation; onResume then retries the setting after
     * the user returns from the system settings screen, and applySetting clears it.
     */
    private boolean awaitingPermission;
    /**
     * Set by checkAdLimit; while true, every set-type tap other than favorite goes through
     * DialogRingtoneQuestion before onSetTypeSelected.
     */
    private boolean questionRequired;
    private NativeAd nativeAd;
    private boolean nextPanelShown = false;
    private boolean equalizerShown;
    /**
     * Default limit of 10, replaced in setupContent by the "ad_count" preference before
     * checkAdLimit compares the daily count with it.
     */
    private int adCountLimit = 10;
    /**
     * Makes showInterstitial run at most once per screen; CloseDetailReceiver also closes the
     * screen on the application's broadcast only when it is true.
     */
    boolean interstitialShown = false;
    /**
     * Used both as each equalizer bar's width and as the divisor for the bar count in
     * layoutEqualizer: a 1080-pixel-wide flipper gives 1080 / 5 = 216 bars.
     */
    private int barWidth = 5;
    /**
     * Snapshot of ringtoneList's size taken in setupContent; the bounds checks in reloadCurrent
     * use this snapshot, not the live list size.
     */
    private int listSize = 0;
    /**
     * While true, onResume skips its retry of the pending setting; onPermissionApproved clears it.
     */
    private boolean questionShown;
    /**
     * Keeps the contact picker from being opened twice when onResume and
     * onRequestPermissionsResult both find the permissions granted.
     */
    private boolean contactPickerOpen;
    /**
     * Track duration in milliseconds as last read by ProgressRunnable; onPlaying sets it to 0 so
     * the next run reads the new track's duration.
     */
    private int maxTimeMillis = 0;
    /**
     * Media uri of the ringtone last set by setSystemRingtone; startRewardDownload clears it,
     * which leaves toggleRingtonePreview nothing to build a preview from.
     */
    private Uri ringtoneUri = null;
    /**
     * Action of the last successful setting; exitOrInvite puts its key into the feedback string
     * sent with the rate dialog broadcast.
     */
    private SetType lastSetType = SetType.RINGTONE;
    /**
     * Maps both the icon and the label of each action to its SetType; bindSetTypeButtons stores
     * the value as the view's tag, which setTypeClickListener reads back, so a tap on either view
     * selects the same action.
     */
    private final SparseArray<SetType> setTypeViews = new SparseArray<SetType>() {
        {
            put(R.id.icon_set_call, SetType.RINGTONE);
            put(R.id.text_set_call, SetType.RINGTONE);
            put(R.id.icon_set_notification, SetType.NOTIFICATION);
            put(R.id.text_set_notification, SetType.NOTIFICATION);
            put(R.id.icon_set_alarm, SetType.ALARM);
            put(R.id.text_set_alarm, SetType.ALARM);
            put(R.id.icon_set_contact, SetType.CONTACT_RINGTONE);
            put(R.id.text_set_contact, SetType.CONTACT_RINGTONE);
            put(R.id.icon_set_download, SetType.DOWNLOAD);
            put(R.id.text_set_download, SetType.DOWNLOAD);
            put(R.id.icon_set_favorite, SetType.FAVORITE);
            put(R.id.text_set_favorite, SetType.FAVORITE);
        }

    };
    /**
     * Non-null only while the auto-next countdown runs; onFinish and cancelNextCountdown set it
     * back to null.
     */
    private CountDownTimer nextCountdown;
    private boolean nextHintShown = false;
    /**
     * True while the flipper shows the player page (child 0) and false while it shows the ad page,
     * so showPlayerPage only flips when needed.
     */
    private boolean flipperAtFirst = true;
    /**
     * Written on the UI thread and by FileCheckTask's background thread, and polled by
     * DownloadTask on another thread; volatile makes each write visible to that polling loop.
     */
    private volatile boolean downloadInProgress = false;
    /**
     * Set by onUserEarnedReward; onResume starts the download when the reward flag is also true,
     * and onSetTypeSelected skips its analytics and limit warning while it is set.
     */
    private boolean rewardPending = false;
    /**
     * True after the rewarded flow ends without an ad and false again once an ad loads; isUnlocked
     * lets a non-VIP ringtone download without the VIP dialog while it holds.
     */
    private boolean rewardUnavailable = false;
    /**
     * Set by onSetSuccess; once true, exitOrInvite takes the rate or invite path instead of going
     * straight to the interstitial.
     */
    private boolean ratePopupEligible = false;
    /**
     * For non-subscribers the download limit warning shows once and is then turned off until the
     * next successful download sets it back; for subscribers it stays on, so they see it on every
     * tap once the limit is reached.
     */
    private boolean showDownloadLimitWarning = true;
    /**
     * Starts the current ringtone when the shared controller holds a different id, or toggles play
     * and pause on the ringtone already loaded; resetPlayer also calls it to start a newly
     * selected entry.
     */
    private final View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (currentRingtone != null) {
                // The ringtone id is read as a number here to compare it with the numeric id the
                // shared controller holds.
                int ringtoneId = Integer.parseInt(currentRingtone.getId());
                // Picks up any local copy before playback, so the online flag and the download and
                // delete buttons match the file that exists.
                refreshDownloadState();
                try {
                    hideSettingPanel();
                    if (playerController.getRingtoneId() != ringtoneId) {
                        showProgressBar();
                        playerController.setRingtoneId(ringtoneId);
                        playerController.play(currentRingtone, DetailActivity.this, seekBar, playingStatusIcon);
                        playerController.setSource("detail");
                        AnalyticsManager.getSharedInstance().trackEvent("3lsmcu");
                    } else {
                        // The controller is a shared instance, so its seek bar and status icon are
                        // bound to this screen's views again before toggling.
                        playerController.bindViews(seekBar, playingStatusIcon);
                        hideProgressBar();
                        playerController.togglePlayPause();
                    }
                } catch (Exception e) {
                    AppUtils.logError(e, "Ringtones", "error item click at ringtone:" + ringtoneId);
                }
            }
        }
    };
    /**
     * Checks run in order: a missing tag falls back to RINGTONE, nothing happens without a
     * ringtone, favorite toggles at once with no network or question step, and an online ringtone
     * needs a connection; only then is the view debounced, playback paused, auto-next cancelled
     * and the action stored.
     */
    private final View.OnClickListener setTypeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SetType setType = (SetType) v.getTag();
            if (setType == null) {
                setType = SetType.RINGTONE;
            }
            if (currentRingtone == null) {
                return;
            }
            if (setType == SetType.FAVORITE) {
                toggleFavorite();
                return;
            }
            if (currentRingtone.isOnline() && !NetworkChecker.isConnected(getApplicationContext())) {
                showMessage(R.string.internet_disconnected);
                return;
            }
            disableBriefly(v);
            RingtoneController.getInstance().pause();
            cancelNextCountdown();
            pendingSetType = setType;
            // With questionRequired set the choice is answered through RingtoneQuestionReceiver,
            // which calls onSetTypeSelected with pendingSetType only for a correct answer.
            if (questionRequired) {
                showRingtoneQuestion();
            } else {
                onSetTypeSelected(setType);
            }
        }
    };
    /**
     * Registered on the shared controller in setupContent under this class's simple name and
     * removed under the same key in onDestroy.
     */
    private final RingtoneController.RingStateListener playerListener = new RingtoneController.RingStateListener() {
        @Override
        public void onStop(Ringtone ringtone) {
            // A stop also ends the ad page: nextPanelShown is cleared here and stopHideTimer
            // cancels the timer.
            nextPanelShown = false;
            clearKeepScreenOn();
            hideProgressBar();
            resetEqualizer();
            seekBar.setVisibility(View.VISIBLE);
            stopHideTimer();
        }

        @Override
        public void onIdle(Ringtone ringtone) {
            // Only an online ringtone shows the waiting spinner and keeps the screen on while it
            // buffers; onPlaying or onError hides the spinner.
            if (ringtone != null && ringtone.isOnline()) {
                keepScreenOn();
                showProgressBar();
            }
        }

        @Override
        public void onCompleted(Ringtone ringtone) {
            // Auto-next starts only when a later entry exists: with five entries and currentIndex
            // 4 nothing happens; otherwise the countdown calls playNextAuto after three seconds.
            if (currentIndex < ringtoneList.size() - 1) {
                startNextCountdown();
            }
        }

        @Override
        public void onPlaying(Ringtone ringtone) {
            // Cleared so that ProgressRunnable reads and shows the duration of the track that just
            // started.
            maxTimeMillis = 0;
            hideProgressBar();

            playerController.bindViews(seekBar, playingStatusIcon);
            showEqualizer();
            startHideTimer();
            // progressHandler is null until setupContent creates it and again after onDestroy, so
            // no progress loop is started in those windows.
            if (progressHandler != null) {
                try {
                    progressRunnable.resetRunning();
                    // The runnable reposts itself, so the loop of an earlier start is removed
                    // before the one loop of this start is posted.
                    progressHandler.removeCallbacks(progressRunnable);
                    progressHandler.post(progressRunnable); // Bắt đầu cập nhật ngay

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onPaused(Ringtone ringtone) {
            // Pausing stops the equalizer and the ad timer; onResumed starts the timer again but
            // not the equalizer, which ProgressRunnable only starts once per play.
            resetEqualizer();
            stopHideTimer();
        }

        @Override
        public void onResumed(Ringtone ringtone) {
            playerController.bindViews(seekBar, playingStatusIcon);
            startHideTimer();
        }

        @Override
        public void onError(Ringtone ringtone) {
            // An error only hides the waiting spinner; the seek bar and equalizer are left as they
            // are.
            hideProgressBar();
        }
    };
    /**
     * Passed to AppUtils.deleteRingtoneFile in confirmDelete, which calls it to show the deleted
     * message.
     */
    private DeleteCallback deleteCallback = () -> showDeleteMessage();

    /**
     * Any tap on the call buttons or on one of the preview containers dismisses the preview, and
     * hideFakeCall then leads into exitOrInvite(true).
     */
    private void onFakeViewClick(View view) {
        int id = view.getId();
        if (id == R.id.icon_accept_call || id == R.id.icon_decline_call
                || id == R.id.container_fake_call || id == R.id.container_fake_alarm
                || id == R.id.container_fake_sms) {
            hideFakeCall();
        }
    }

    /**
     * The previous ad is destroyed before it is replaced; the layout is chosen by
     * AdHelper.isFacebookMediated, and the container is emptied before the new view is added so
     * only one ad shows.
     */
    private void showNativeAd(NativeAd unifiedNativeAd) {
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        nativeAd = unifiedNativeAd;
        LayoutInflater inflater = LayoutInflater.from(this.getApplicationContext());
        final NativeAdView adView   = (NativeAdView) inflater.inflate(AdHelper.isFacebookMediated(nativeAd) ?
                 R.layout.native_ad_fan_unified_detail : R.layout.native_ad_unified_detail , null);
        AdHelper.bindNativeAd(nativeAd, adView, adContainer);
        adContainer.removeAllViews();
        adContainer.addView(adView);

    }

    private void showDeleteMessage() throws IOException {
        showMessage(R.string.delete_msg);
    }

    /**
     * Called in setupContent and on each reloadCurrent. On failure it retries through a fresh
     * AdLoader built from the same builder, which keeps this listener, so count persists across
     * attempts.
     */
    private void loadNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.admod_ad_detail_native_id));
        builder.forNativeAd(nativeAd -> {
            showNativeAd(nativeAd);
        });

        builder.withNativeAdOptions(AdHelper.createNativeAdOptions());
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            int count = 0;
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                AppUtils.logDebug("load native failed: " + adError.getMessage());
                // count goes 0 then 1 across two retries; on the third failure c is 2, so the
                // failure is reported and an interstitial load requested instead, giving three
                // load attempts in all.
                int c = count;
                if (c < 2) {
                    count = c + 1;
                    builder.build().loadAd(AdHelper.createAdRequest());
                } else {
                    EventTracker.getInstance().logEvent("e1_native_fail_to_show");
                    TpMonitor.getInstance().reportAds("native","fail",adError.getCode());
                    AdHelper.requestInterstitialLoad();

                }

            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                EventTracker.getInstance().logEvent("e1_native_showed");
                TpMonitor.getInstance().reportAds("native","success", 9999);
                // A success also asks AdHelper to load an interstitial, so one is requested
                // whichever way the native load ends.
                AdHelper.requestInterstitialLoad();
                AppUtils.logDebug("load detail native ad success");
            }
        }).build();
        AppUtils.logDebug("load detail native ad !!!!!!");
        adLoader.loadAd(AdHelper.createAdRequest());
    }

    /**
     * Formats as minutes:seconds with seconds padded to two digits, and "00" as the minutes when
     * under one minute: 9000 gives "00:09", 65000 gives "1:05", 125000 gives "2:05".
     */
    private String formatDuration(long millis) {
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) % 60;

        String formatTime;
        if (minutes == 0) {
            if (seconds < 10) {
                formatTime = "00:" + "0" + seconds;
            } else {
                formatTime = "00:" + seconds;
            }
        } else {
            if (seconds < 10) {
                formatTime = minutes + ":" + "0" + seconds;
            } else {
                formatTime = minutes + ":" + seconds;
            }
        }
        return formatTime;
    }

    @Override
    protected boolean canSignIn() {
        return true;
    }

    @Override
    public void finish() {
        RingtoneController.getInstance().stopPlayback();
        // The "showAppOpenAds" preference is set to false here and again on each activity and
        // permission result.
        AppPreferences.getInstance().putValue("showAppOpenAds", Boolean.FALSE);
        if (fileCheckTask != null) {
            fileCheckTask.cancel(true);
            fileCheckTask = null;
        }
        if (downloadTask != null) {
            downloadTask.cancel(true);
            downloadTask = null;
        }
        AppUtils.logDebug(">>>>>>>>>>>>finish");

        super.finish();

    }

    /**
     * Request code 103 is handled in onActivityResult; app ads are switched off while the picker
     * is open and onActivityResult switches them back on.
     */
    private void pickContact() {
        try {
            contactPickerOpen = true;
            contactUri = null;
            startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 103);
            getMainApplication().setAdsEnabled(false);
        } catch (Exception e) {
            AppUtils.logError(e);
        }
    }

    /**
     * Same move as playNextByUser but without the user analytics; the countdown's onFinish calls
     * it.
     */
    private void playNextAuto() {
        previousIndex = currentIndex;
        currentIndex++;
        reloadCurrent();
    }

    /**
     * The flag makes the equalizer start only once until resetEqualizer clears it.
     */
    private void showEqualizer() {
        if (!equalizerShown) {
            equalizerShown = true;
            equalizerView.start();
            equalizerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAdsUpdated() {
        if (AppPreferences.getInstance().isInviteOnInterFailEnabled()) {
            startActivity(new Intent(getApplicationContext(), DialogInviteAppCutWhenInterShowFail.class));
            EventTracker.getInstance().logEvent("e2_invite_app_dialog");
            TpMonitor.getInstance().reportInvite("dialog", "interfail");
            finish();
        }
    }

    @Override
    public void onShowFallback() {
        // The interstitial could not be shown and no close broadcast follows: the invite dialog
        // takes its place when enabled, and the screen closes either way.
        onAdsUpdated();
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    public void onRewardFlowEnd() {
        rewardUnavailable = true;
        refreshDownloadState();
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_detail);
        keepScreenOn();
        getSupportActionBar().hide();
        String ringtoneJson = getIntent().getExtras().getString("KeyRingtone");
        currentRingtone = new Gson().fromJson(ringtoneJson, Ringtone.class);
        playerController = RingtoneController.getInstance();
        try {
            listSize = ringtoneList.size();
            int index = indexOfRingtone(currentRingtone);
            currentIndex = index;
            previousIndex = index;
            // setPreviousEnabled and setNextEnabled take a disable flag: with five entries and
            // index 0, previous is disabled and next enabled; an index of -2 from indexOfRingtone
            // disables previous and leaves next enabled.
            setPreviousEnabled(index <= 0);
            setNextEnabled(currentIndex >= listSize - 1);
            nextIcon = findViewById(R.id.icon_play_next);
            previousIcon = findViewById(R.id.icon_play_pre);
            nextIcon.setOnClickListener(this);
            previousIcon.setOnClickListener(this);
            playingStatusIcon = findViewById(R.id.icon_playing_status);
            playingStatusIcon.setOnClickListener(playClickListener);
            findViewById(R.id.back_detail).setOnClickListener(v -> onBackClick(v));
            progressBar = findViewById(R.id.progress_bar_waiting);
            hideProgressBar();
            maxTimeText = findViewById(R.id.maxTime);
            currentTimeText = findViewById(R.id.currentTime);
            seekBar = findViewById(R.id.seekBar);
            seekBar.setClickable(false);

            findViewById(R.id.icon_delete).setOnClickListener(this);
            findViewById(R.id.text_delete).setOnClickListener(this);
            nameText = findViewById(R.id.text_name);
            nameText.setTypeface(loadBoldFont());
            nameText.setText(currentRingtone.getName());
            settingIcon = findViewById(R.id.icon_setting);
            settingIcon.setOnClickListener(this);
            downloadIcon = findViewById(R.id.icon_set_download);
            // R.id.icon_set_download is also in setTypeViews, so bindSetTypeButtons below replaces
            // this listener and the download icon ends up handled by setTypeClickListener.
            downloadIcon.setOnClickListener(this);
            // Runs after downloadIcon is found, which refreshDownloadState shows or hides.
            refreshDownloadState();
            refreshFavoriteIcon();

            bindSetTypeButtons(findViewById(R.id.layout_detail_ringtone));
            findViewById(R.id.icon_next).setOnClickListener(v -> onNextClick(v));
            nextRingtoneLayout = findViewById(R.id.layout_next_ringtone);
            settingDefaultLayout = findViewById(R.id.layout_setting_default);
            findViewById(R.id.container_setting).setOnClickListener(this);
            findViewById(R.id.icon_hide_set_default).setOnClickListener(this);
            initEqualizer();
            EventTracker.getInstance().logEvent("e2_play_open_detail");
            TpMonitor.getInstance().reportEvent("e2_play_open_detail");
            String from = AppUtils.getSourceName(MainApplication.getInstance().getContentFilter());
            EventTracker.getInstance().logEvent("e2_play_from_" + from);
            TpMonitor.getInstance().reportEvent("e2_play_from_" + from);
            loadNativeAd();
            adContainer = findViewById(R.id.ad_place_detail);
            viewFlipper = findViewById(R.id.viewFlipper);
            viewFlipper.setAutoStart(false);
            // Posted so layoutEqualizer runs after layout, when the flipper's width and height
            // have been measured instead of being 0.
            viewFlipper.post(() -> {
                layoutEqualizer();
            });

            viewFlipper.setAutoStart(false);
            // Entering views slide in from the left and leaving views slide out to the right for
            // each flip between the player and ad pages.
            Animation inAnim = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
            Animation outAnim = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
            viewFlipper.setInAnimation(inAnim);
            viewFlipper.setOutAnimation(outAnim);
            playerController.addListener(getClass().getSimpleName(), playerListener);
            adCountLimit = AppPreferences.getInstance().getInt("ad_count", adCountLimit);
            checkAdLimit();
            // The player starts 200 ms later. progressRunnable and progressHandler are created
            // below, before this delay runs out, and onPlaying depends on both.
            new Handler().postDelayed(() -> autoStartPlayer(), 200);
            progressRunnable = new ProgressRunnable();
            progressHandler = new ActivityHandler(this);
        } catch (Exception e) {
            AppUtils.logError(e, "Error: ");
        }
        closeDetailReceiver = new CloseDetailReceiver();
        // Each receiver answers one dialog activity's broadcast by action string: setting
        // confirmation, the question dialog's "UnlockItem", the watch-ads choice, and the open-ads
        // state change.
        registerReceiverTracked(new SettingConfirmReceiver(), new IntentFilter("confirmSettingRingtone"));
        registerReceiverTracked(new RingtoneQuestionReceiver(), new IntentFilter("UnlockItem"));
        registerReceiverTracked(new WatchAdsReceiver(), new IntentFilter("confirmWatchAds"));
        registerReceiverTracked(new AdStateReceiver(), new IntentFilter("changeAdsStateshowOpenAds"));
        initFakeCalls();
        // This screen takes the rewarded and interstitial callbacks, which drive
        // onUserEarnedReward, onRewardFlowEnd, onAdsUpdated and onShowFallback.
        AdHelper.getRewardedAdManager().setCallback(this);
        AdHelper.getInterstitialManager(this).setListener(this);
        // The need-to-download toast shows once; the "show_toast_first_open" preference then stays
        // true.
        if (!AppPreferences.getInstance().getBoolean("show_toast_first_open", false)) {
            showToastOnUi(R.string.toast_need_download, Toast.LENGTH_LONG);
            AppPreferences.getInstance().putValue("show_toast_first_open", Boolean.TRUE);
        }
        // The subscription state is observed for this screen's lifecycle; a true value changes the
        // download icon and leaves the ad page.
        BillingManager.getInstance().getSubscribedLiveData().observe(this, isVip -> onFavoriteUpdate(isVip));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppPreferences.getInstance().putValue("showAppOpenAds", Boolean.FALSE);
        getMainApplication().setAdsEnabled(true);

        if (requestCode == 222) {
            // On Q and later only the contact path continues here; below Q only non-contact
            // actions continue, and they need the write-settings permission and then storage
            // permission code 111.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (Settings.System.canWrite(this) && pendingSetType == SetType.CONTACT_RINGTONE) {
                    if (checkPermissionsWithPrompt(false)) {
                        pickContact();
                    } else {
                        checkAndRequestPermissions(102);
                    }

                }
            } else if (pendingSetType != SetType.CONTACT_RINGTONE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.System.canWrite(this)) {
                    // Code 111 is the storage request that onRequestPermissionsResult also
                    // handles, where a grant applies pendingSetType.
                    if (checkAndRequestPermissions(111)) {
                        applySetting(pendingSetType);
                    }
                } else {
                    showToastOnUi(R.string.permission_denied, Toast.LENGTH_LONG);
                }
            }
        } else if (requestCode == 103 && resultCode == RESULT_OK) {
            // The contact result is used only when the permissions still hold; a cancelled pick
            // leaves the result code other than RESULT_OK and does nothing.
            if (!checkPermissionsWithPrompt(false)) {
                showToastOnUi(R.string.permission_denied, Toast.LENGTH_LONG);
                return;
            }
            handleContactPicked(data);

        }
    }

    @Override
    public void onBackPressed() {
        cancelNextCountdown();
        if (fakeCallShown) {
            hideFakeCall();
            playerController.setSource("list");
            return;
        }
        playerController.setSource("list");
        if (settingPanelOpen) {
            settingPanelOpen = false;
            toggleSettingPanel(false);
        }
        if (BillingManager.getInstance().isSubscribed()) {
            super.onBackPressed();

        } else {
            if (!interstitialShown && NetworkChecker.isConnected(this) && AppPreferences.getInstance().isInterstitialOnBackEnabled()) {
                exitOrInvite(false);
            } else {
                super.onBackPressed();

            }
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.icon_setting) {
            // The setting panel is not offered for a ringtone that is still online, only a toast
            // asking for a download first.
            if (currentRingtone.isOnline()) {
                showToastOnUi(R.string.toast_need_download, Toast.LENGTH_LONG);
                return;
            }
            settingPanelOpen = !settingPanelOpen;
            toggleSettingPanel(settingPanelOpen);
            EventTracker.getInstance().logEvent("e2_set_ringtone");
        } else if (i == R.id.icon_hide_set_default && settingPanelOpen) {
            settingPanelOpen = false;
            toggleSettingPanel(false);
        } else if (i == R.id.icon_play_pre) {
            playPrevious();
        } else if (i == R.id.icon_play_next) {
            playNextByUser();
        } else if (i == R.id.container_setting) {
            hideSettingPanel();
        } else if (i == R.id.icon_delete || i == R.id.text_delete) {

            confirmDelete();
        }
    }

    @Override
    public void onDestroy() {
        if (fileCheckTask != null) {
            fileCheckTask.cancel(true);
            fileCheckTask = null;
        }
        if (downloadTask != null) {
            downloadTask.cancel(true);
            downloadTask = null;
        }
        if (pendingTask != null) {
            pendingTask.cancel(true);
        }
        if (progressHandler != null) {
            if (progressRunnable != null) {
                progressHandler.removeCallbacks(progressRunnable);
                progressHandler = null;
                progressRunnable = null;
            }
        }
        if (hideTimer != null) {
            hideTimer.cancel();
        }
        playerController.removeListener(getClass().getSimpleName());
        super.onDestroy();

    }

    @Override
    public void onPause() {
        super.onPause();
        // nextCountdown is kept only while the auto-next countdown runs: it stops with the screen
        // here and onResume starts it again.
        if (nextCountdown != null) {
            nextCountdown.cancel();
        }
        // Playback and any ringtone preview stop while the screen is in the background.
        if (playerController.isPlaying()) {
            playerController.pause();
        }
        toggleRingtonePreview(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AppPreferences.getInstance().putValue("showAppOpenAds", Boolean.FALSE);
        getMainApplication().setAdsEnabled(true);
        if (requestCode == 111 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // An empty result array counts as granted here, since only a non-granted first entry
            // takes this branch.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if (pendingSetType == null || pendingSetType == SetType.DOWNLOAD) {
                    showToastOnUi(R.string.download_failed_confirm, Toast.LENGTH_LONG);
                    TpMonitor.DownloadLogBuilder builder = TpMonitor.getInstance().getDownloadBuilder();
                    builder.setStatus("permission_deny");
                    builder.send();
                    return;
                }
            } else if (pendingSetType != null) {
                if (pendingSetType == SetType.DOWNLOAD) {
                    AppUtils.logDebug(">>>>>>>>>>>>>Da cap quyen");
                } else if (!Settings.System.canWrite(this)) {
                    return;
                }
                applySetting(pendingSetType);
                return;
            }
        } else {
            if (requestCode != 102) {
                return;
            }
            if ((grantResults.length <= 0 || grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    && !contactPickerOpen && pendingSetType != null && checkPermissionsWithPrompt(false)) {
                pickContact();
                return;
            }
        }
        showToastOnUi(R.string.permission_reject, Toast.LENGTH_LONG);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (nextCountdown != null) {
            nextCountdown.start();
        }
        // The reward flag is a Boolean with three states: null means no rewarded flow has finished
        // since the last check, true with rewardPending starts the download, and any other value
        // is logged as no reward; it is then set back to null so each result is used once.
        if (AdHelper.getRewardedAdManager().getRewardFlag() != null) {
            if (AdHelper.getRewardedAdManager().getRewardFlag() && rewardPending) {
                startDownload();
                AnalyticsManager.getSharedInstance().trackEvent("xpx4mt");
                EventTracker.getInstance().logEvent("e1_rewarded_earned");
                TpMonitor.getInstance().reportEvent("e1_rewarded_earned");
                rewardPending = false;
            }else {
                TpMonitor.DownloadLogBuilder builder=TpMonitor.getInstance().getDownloadBuilder();
                builder.setStatus("reward_no_earn");
                builder.send();
            }
            AdHelper.getRewardedAdManager().setRewardFlag(null);
        }

        // Retries the pending setting after the user returns from the system settings screen, but
        // only on M or later, outside the question dialog, while awaitingPermission and
        // pendingSetType are set, and once write settings are allowed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || questionShown || !awaitingPermission ||
                pendingSetType == null || !Settings.System.canWrite(this)) {
            return;
        }
        if (pendingSetType == SetType.CONTACT_RINGTONE) {
            if (!contactPickerOpen && checkContactPermissions(false, false)) {
                pickContact();
            }
        } else if (hasStoragePermissions(getApplicationContext())) {
            applySetting(pendingSetType);
        }
    }

    @Override
    public void onRewardedAdLoaded() {
        rewardUnavailable = false;
    }

    @Override
    public void onUserEarnedReward(RewardItem item) {
        rewardPending = true;
        AppPreferences.getInstance().put("showRewardAdsCount", 0);
        Set<String> ringtoneIds = AppPreferences.getInstance().getStringSet("list_id_ringtone");
        ringtoneIds.add(currentRingtone.getId().toString());
        AppPreferences.getInstance().putStringSet("list_id_ringtone", ringtoneIds);
    }

    public String getBannerUnitId() {
        return getString(R.string.admod_ad_detail_banner_unit_id);
    }

    /**
     * At the list end the next icon is disabled, and reloadCurrent checks the bounds again before
     * moving.
     */
    private void playNextByUser() {
        TpMonitor.getInstance().reportEvent("e2_next_ringtone_by_user");
        EventTracker.getInstance().logEvent("e2_next_ringtone_by_user");
        previousIndex = currentIndex;
        currentIndex++;
        reloadCurrent();
    }

    /**
     * Builds the preview from ringtoneUri on first use. With allow true it plays a silent preview
     * and stops a playing one, so two calls with true start and then stop it; with false it stops.
     * Shared playback is paused whenever a preview exists.
     */
    private void toggleRingtonePreview(boolean allow) {
        if (ringtoneUri != null && previewRingtone == null) {
            previewRingtone = RingtoneManager.getRingtone(this, ringtoneUri);
        }
        if (previewRingtone != null) {
            if (allow && !previewRingtone.isPlaying()) {
                previewRingtone.play();
            } else {
                previewRingtone.stop();
            }
            RingtoneController.getInstance().pause();
        }
    }

    private void playPrevious() {
        previousIndex = currentIndex;
        currentIndex--;
        reloadCurrent();
    }

    /**
     * The single entry point for applying an action; it ends awaitingPermission so onResume does
     * not apply the same action again.
     */
    private void applySetting(SetType setType) {
        awaitingPermission = false;
        applyRingtone(currentRingtone, setType);
    }

    /**
     * Loops over every entry of setTypeViews, so every listed icon and label is tagged and wired
     * the same way.
     */
    private void bindSetTypeButtons(RelativeLayout layout) {
        Typeface typeface = loadRegularFont();
        for (int i = 0; i < setTypeViews.size(); i++) {
            bindSetTypeView(layout, setTypeViews.keyAt(i), setTypeViews.valueAt(i), typeface);
        }
    }

    /**
     * Labels also get the regular typeface; icons only get the tag and the click listener.
     */
    private void bindSetTypeView(RelativeLayout layout, int viewId, SetType setType, Typeface typeface) {
        View view = layout.findViewById(viewId);
        view.setTag(setType);
        view.setOnClickListener(setTypeClickListener);
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        }
    }

    /**
     * The ad page shows only when it is not already up, a native ad has loaded, the track lasts at
     * least 20000 ms and the player is ready; a 15-second track never shows it.
     */
    private boolean canShowNextAd() {
        return !nextPanelShown &&
                nativeAd != null &&
                playerController.getDuration() >= 20000 &&
                playerController.isReady();
    }

    /**
     * Applies pendingSetType to the chosen contact; a pick without data leaves contactUri null and
     * nothing is set.
     */
    private void handleContactPicked(Intent data) {
        try {
            contactUri = data.getData();
            if (contactUri != null && pendingSetType != null) {
                applyRingtone(currentRingtone, pendingSetType);
            }
        } catch (Exception e) {
            AppUtils.logError(e, "Set Ringtone for Contact error");
        }
    }

    /**
     * Called only from DownloadTask on success. It refreshes the buttons, marks that a ringtone
     * was set, counts toward reward ads and makes the screen eligible for the rate dialog; a
     * download pauses playback while any other action stops it.
     */
    private void onSetSuccess(SetType setType, Ringtone ringtone) {
        refreshDownloadState();
        showMessage(setType.getMessageRes());
        MainApplication.ringtoneSet = true;
        AppPreferences.getInstance().incrementRewardAdsCount();
        if (ringtone.isOnline()) {
            AppUtils.onOnlineRingtoneSet();
        }
        ratePopupEligible = true;
        if (pendingSetType == SetType.DOWNLOAD) {
            RingtoneController.getInstance().pause();
        } else {
            RingtoneController.getInstance().stopPlayback();
        }
    }

    /**
     * Stops playback and zeroes the bar, then runs the play click handler so the newly selected
     * entry starts.
     */
    private void resetPlayer() {
        playerController.stopPlayback();
        seekBar.setProgress(0);
        playClickListener.onClick(playingStatusIcon);
    }

    /**
     * On Q and later the file is copied through AppUtils.copyToDownloads. Below Q this method
     * copies nothing itself: it takes the path from AppUtils.getDownloadFile, points the ringtone
     * at it and marks it offline.
     */
    private File moveToDownloads(File source, Ringtone ringtone) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return AppUtils.copyToDownloads(getApplicationContext(), source, ringtone);
        }
        File target = AppUtils.getDownloadFile(getApplicationContext(), ringtone, SetType.DOWNLOAD);
        ringtone.setFile(target.getPath()).online(false);
        AppUtils.logDebug(">>>>>>>>>>isCopyFileSuccess, fileResult:" + target);
        return target;
    }

    /**
     * Runs on the thread pool, not the default serial executor, so it can wait on
     * downloadInProgress while FileCheckTask, also on the pool, fetches the file.
     */
    private void startDownload() {
        downloadTask = new DownloadTask(this);
        downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                new DownloadParams(currentRingtone, SetType.DOWNLOAD));
    }

    /**
     * Resets the timers, panels, equalizer and countdown, then moves only when currentIndex lies
     * in 0 to listSize - 1, with previousIndex < currentIndex meaning a forward move; a new native
     * ad is loaded each time.
     */
    private void reloadCurrent() {
        nextPanelShown = false;
        if (hideTimer != null) hideTimer.cancel();
        showPlayerPage();
        resetTimeText();
        resetEqualizer();
        cancelNextCountdown();
        hideSettingPanel();
        setPreviousEnabled(currentIndex <= 0);
        if (currentIndex >= 0 && currentIndex < listSize) {
            moveToRingtone(previousIndex < currentIndex);
            setNextEnabled(currentIndex >= listSize - 1);
        }
        refreshDownloadState();
        refreshFavoriteIcon();
        loadNativeAd();
    }

    /**
     * The spinner shows first; an unlocked ringtone starts the fetch and the copy together,
     * otherwise the VIP dialog decides.
     */
    private void checkUnlockAndDownload() {
        showProgressBar();
        if (isUnlocked()) {
            startRewardDownload();
            startDownload();
        } else {
            showVipDialog();
        }
    }

    /**
     * Outside a pending reward this logs the download and, for a download once the count-down
     * limit is reached, shows the limit warning and stops; for a non-subscriber the warning is
     * then off, so the next tap proceeds. Downloads then need storage permission; every other
     * action opens DialogConfirmSetting, whose answer arrives in SettingConfirmReceiver.
     */
    private void onSetTypeSelected(SetType setType) {
        if (!rewardPending) {
            String from = AppUtils.getSourceName(MainApplication.getInstance().getContentFilter());
            EventTracker.getInstance().logEvent("e2_download_from_" + from);
            AnalyticsManager.getSharedInstance().trackEvent("3szu3e");

            EventTracker.getInstance().logEvent("e2_download_all");
            TpMonitor.DownloadLogBuilder builder =TpMonitor.getInstance().getDownloadBuilder();
            builder.setRingtone(currentRingtone);
            builder.setFromUi(from);
            if (pendingSetType == SetType.DOWNLOAD && AppPreferences.getInstance().isCountDownReached()
                    && showDownloadLimitWarning) {
                if (!BillingManager.getInstance().isSubscribed()) {
                    showDownloadLimitWarning = false;
                }
                startActivity(new Intent(this, DialogWarnDownloadLimited.class));
                return;
            }
        }
        if (pendingSetType == SetType.DOWNLOAD) {
            if (hasStoragePermissions(getApplicationContext())) {
                applySetting(setType);
            } else {
                checkAndRequestPermissions(111);
            }
        } else {
            TpMonitor.SettingLogBuilder builder =TpMonitor.getInstance().getSettingBuilder();
            builder.setRingtone(currentRingtone);
            builder.setType(setType.getKey());
            EventTracker.getInstance().logEvent("e2_set_ringtone_" + setType.getKey());
            startActivity(new Intent(getApplicationContext(), DialogConfirmSetting.class));
        }
    }

    /**
     * Also hides the next-ringtone hint, so both disappear together.
     */
    private void cancelNextCountdown() {
        if (nextCountdown != null) {
            nextCountdown.cancel();
            nextCountdown = null;
        }
        hideNextHint();
    }

    /**
     * A null uri shows the action's fallback message. Other actions set the system default of that
     * type; a contact ringtone is written to the picked contact, and the success dialog chosen by
     * "enable_native_setting_success" follows. A SecurityException shows a permission toast, other
     * exceptions are only logged and reported.
     */
    private void setSystemRingtone(Uri uri, SetType setType) {
        if (uri != null) {
            try {
                if (setType != SetType.CONTACT_RINGTONE) {
                    RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), setType.getRingtoneType(), uri);
                } else if (null != contactUri) {
                    ContentValues values = new ContentValues(1);
                    values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, uri.toString());
                    getContentResolver().update(contactUri, values, null, null);
                }
                lastSetType = setType;
                ringtoneUri = uri;
                previewRingtone = null;
                EventTracker.getInstance().logEvent("e2_set_ringtone_success");
                TpMonitor.getInstance().getSettingBuilder().setState(1);
                Intent intent = AppPreferences.getInstance().getBoolean("enable_native_setting_success", false)?new Intent(this, DialogSetRingSuccess.class):new Intent(this, DialogSettingRingtoneSuccess.class);
                intent.putExtra("confirm_setting_success", setType.getKey());
                startActivity(intent);

            } catch (Exception e) {
                e.printStackTrace();
                EventTracker.getInstance().logEvent("e2_set_ringtone_fail");
                TpMonitor.SettingLogBuilder builder =TpMonitor.getInstance().getSettingBuilder();
                builder.setState(0);
                builder.send();
                if (e instanceof SecurityException) {
                    showToastOnUi(R.string.permission_denied, Toast.LENGTH_LONG);
                }
            }
        } else {
            showMessage(setType.getFallbackMessageRes());
        }
    }

    private void hideSettingPanel() {
        if (settingPanelOpen) {
            settingPanelOpen = false;
            toggleSettingPanel(false);
        }
    }

    private boolean isUnlocked() {
        Set<String> ringtoneIds = AppPreferences.getInstance().getStringSet("list_id_ringtone");
        boolean adsEnabled =  AppPreferences.getInstance().isAdsEnabled() ;
        // The ringtone is downloadable without the VIP dialog if any of these hold: free download,
        // purchased, rewarded ads unavailable (not for a VIP ringtone, whose dialog never offers
        // an ad, so only a purchase unlocks it), ads turned off, or this ringtone was already
        // unlocked by a reward.
        return AppPreferences.getInstance().isFreeDownload() || BillingManager.getInstance().isSubscribed() || (rewardUnavailable && !isVipRingtone()) || !adsEnabled ||
                ringtoneIds.contains(currentRingtone.getId().toString());
    }

    /**
     * Flips back to the player page only when the ad page is showing.
     */
    private void showPlayerPage() {
        if (!flipperAtFirst) {
            flipperAtFirst = true;
            viewFlipper.setDisplayedChild(0);
        }
    }

    /**
     * true disables the next icon and halves its opacity; false restores both.
     */
    private void setNextEnabled(boolean disable) {
        if (disable) {
            findViewById(R.id.icon_play_next).setAlpha(0.5f);
            findViewById(R.id.icon_play_next).setEnabled(false);
        } else {
            findViewById(R.id.icon_play_next).setAlpha(1f);
            findViewById(R.id.icon_play_next).setEnabled(true);
        }
    }

    private void resetTimeText() {
        currentTimeText.setText(R.string.empty_time);
    }

    private void setPreviousEnabled(boolean disable) {
        if (disable) {
            findViewById(R.id.icon_play_pre).setAlpha(0.5f);
            findViewById(R.id.icon_play_pre).setEnabled(false);
        } else {
            findViewById(R.id.icon_play_pre).setAlpha(1f);
            findViewById(R.id.icon_play_pre).setEnabled(true);
        }
    }

    /**
     * A non-numeric id parses to 0 and is skipped; addIfAbsent lets each id start one
     * SaveRingtoneTask with its action key.
     */
    private void recordDownload(String ringtoneId, SetType type) {
        try {
            Integer id = parseIntSafe(ringtoneId);
            if (id > 0 && requestedIds.addIfAbsent(id)) {
                new SaveRingtoneTask().execute(ringtoneId, type.getKey());
            }
        } catch (Exception e) {
            AppUtils.logError(e);
        }
    }

    /**
     * The disabled icon is 48 dp and the enabled one 64 dp, converted to pixels with the system
     * density.
     */
    private void updateSettingIcon(boolean disabled) {
        if (settingIcon == null) return;
        if (disabled) {
            settingIcon.setImageResource(R.drawable.icon_setting_disable);
            ViewGroup.LayoutParams layoutParams = settingIcon.getLayoutParams();
            layoutParams.width = dpToPx(48);
            layoutParams.height = dpToPx(48);
            settingIcon.setLayoutParams(layoutParams);
        } else {
            settingIcon.setImageResource(R.drawable.img_setting);
            ViewGroup.LayoutParams layoutParams = settingIcon.getLayoutParams();
            layoutParams.width = dpToPx(64);
            layoutParams.height = dpToPx(64);
            settingIcon.setLayoutParams(layoutParams);
        }

    }

    private void playFakeAlarmAnim(View view) {
        view.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fake_alarm));
    }

    /**
     * Uses the system display density: 48 dp at a density of 2.75 gives Math.round(132.0) = 132
     * pixels.
     */
    private static int dpToPx(float dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    private void playFakeCallAnim(View view) {
        view.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fake_call));
    }

    /**
     * Toggles the stored favorite state, then tells every adapter listener with an
     * "UpdateFavorite" event at currentIndex.
     */
    private void toggleFavorite() {
        ImageView iconView = findViewById(R.id.icon_set_favorite);
        TextView textView = findViewById(R.id.text_set_favorite);

        AppUtils.toggleFavorite(getApplicationContext(), currentRingtone);
        // The message and icon follow the state after the toggle above, as refreshFavoriteIcon
        // does. A new favorite gets the "remove" appearance and the "added" message.
        if (AppUtils.isFavorite(getApplicationContext(), currentRingtone)) {
            showMessage(SetType.FAVORITE.getMessageRes());
            iconView.setImageResource(R.drawable.icon_delete_favorite);
            textView.setText(R.string.remove_favorite);
        } else {
            iconView.setImageResource(R.drawable.icon_add_favorite);
            textView.setText(R.string.add_favorite);
            showMessage(SetType.FAVORITE.getFallbackMessageRes());
        }
        for (EventListener l : RingtoneAdapter.getRingtoneListeners()) {
            l.onEvent(new EventHolder<>("UpdateFavorite", currentRingtone), currentIndex);
        }
    }

    /**
     * Stops the preview and hides every overlay, then calls exitOrInvite(true), so closing the
     * preview leads to leaving the screen or to an interstitial.
     */
    private void hideFakeCall() {
        toggleRingtonePreview(false);
        fakeCallShown = false;
        fakeCallContainer.setVisibility(View.GONE);
        fakeCallView.setVisibility(View.GONE);
        fakeAlarmContainer.setVisibility(View.GONE);
        fakeSmsContainer.setVisibility(View.GONE);
        exitOrInvite(true);
    }

    /**
     * A local copy found by AppUtils.findLocalRingtone turns currentRingtone offline and points it
     * at that file; the online flag is never set back to true here. Offline shows the delete
     * buttons and enables the setting icon, online shows the download buttons and disables it.
     */
    private void refreshDownloadState() {
        Ringtone localRingtone = AppUtils.findLocalRingtone(currentRingtone);
        if (localRingtone != null) {
            currentRingtone.file(localRingtone.getFile());
            currentRingtone.setOnline(false);
        }
        if (!currentRingtone.isOnline()) {
            downloadIcon.setVisibility(View.GONE);
            findViewById(R.id.text_set_download).setVisibility(View.GONE);
            findViewById(R.id.icon_delete).setVisibility(View.VISIBLE);
            findViewById(R.id.text_delete).setVisibility(View.VISIBLE);
            updateSettingIcon(false);
        } else {
            downloadIcon.setVisibility(View.VISIBLE);
            findViewById(R.id.text_set_download).setVisibility(View.VISIBLE);
            findViewById(R.id.icon_delete).setVisibility(View.GONE);
            findViewById(R.id.text_delete).setVisibility(View.GONE);
            updateSettingIcon(true);
        }
    }

    /**
     * Debounce: the view ignores taps for 1000 ms.
     */
    private void disableBriefly(View v) {
        v.setEnabled(false);
        new Handler().postDelayed(() -> v.setEnabled(true), 1000);
    }

    private void refreshFavoriteIcon() {
        if (AppUtils.isFavoriteRingtone(getApplicationContext(), currentRingtone)) {
            ((ImageView) findViewById(R.id.icon_set_favorite)).setImageResource(R.drawable.icon_delete_favorite);
            ((TextView) findViewById(R.id.text_set_favorite)).setText(R.string.remove_favorite);
        } else {
            ((ImageView) findViewById(R.id.icon_set_favorite)).setImageResource(R.drawable.icon_add_favorite);
            ((TextView) findViewById(R.id.text_set_favorite)).setText(R.string.add_favorite);
        }
    }

    /**
     * Context.getColor exists from M on; earlier versions use the Resources method.
     */
    private int getColorCompat(int id) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return getResources().getColor(id);
        }
        return getColor(id);
    }

    /**
     * With a limit of 10, a daily count of 11 requires the question and resets the count, while a
     * count of 10 does not.
     */
    private void checkAdLimit() {
        if (AppUtils.getDailyCount() > adCountLimit) {
            questionRequired = true;
            AppUtils.resetDailyCount();
        }
    }

    /**
     * Matches by id with equals and returns -2 when the ringtone is not in the list.
     */
    private int indexOfRingtone(Ringtone ringtone) {
        int index = 0;
        for (Ringtone item : ringtoneList) {
            if (item.getId().equals(ringtone.getId())) {
                return index;
            }
            index++;
        }
        return -2;
    }

    /**
     * A "nativeAd" entry is skipped one step further in the direction of travel, and currentIndex
     * is updated to match; any failure, such as stepping past an end, is logged and the player is
     * not reset.
     */
    private void moveToRingtone(boolean next) {
        try {
            if (ringtoneList == null || ringtoneList.size() == 0) {
                return;
            }
            currentRingtone = ringtoneList.get(currentIndex);
            if ("nativeAd".equalsIgnoreCase(currentRingtone.getId())) {
                if (next) {
                    currentIndex++;
                } else {
                    currentIndex--;
                }
                currentRingtone = ringtoneList.get(currentIndex);
            }
            nameText.setText(currentRingtone.getName());
            resetPlayer();
        } catch (Exception e) {
            AppUtils.logError(e);
        }
    }

    /**
     * Runs on FileCheckTask's background thread. When the session or daily download limit is
     * reached the url is swapped for AppUtils.fallbackUrl first; a failed fetch is only logged and
     * reported, not thrown.
     */
    private void downloadRingtone(Ringtone item) {
        if (AppPreferences.getInstance().isCountDownSessionReached() || AppPreferences.getInstance().isCountDownDayReached()) {
            EventTracker.getInstance().logEvent("e2_down_count_exceed");
            item.setUrl(AppUtils.fallbackUrl);
        }
        File resource = AppUtils.downloadFile(getApplicationContext(), item);
        if (resource == null || !resource.exists()) {
            EventTracker.getInstance().logEvent("e2_download_fail");
            TpMonitor.DownloadLogBuilder builder =TpMonitor.getInstance().getDownloadBuilder();
            builder.setStatus("down_fail");
            builder.send();
        }
    }

    /**
     * Non-download actions apply only to an offline ringtone that has a file; an online one is
     * left as it is. A download goes through checkUnlockAndDownload.
     */
    private void applyRingtone(Ringtone item, SetType type) {
        RingtoneController.getInstance().pause();
        if (type != SetType.DOWNLOAD) {
            try {
                if (!item.isOnline()) {
                    setSystemRingtone(insertRingtoneMedia(item, type), type);
                }
            } catch (Exception e) {
                EventTracker.getInstance().logEvent("e2_set_ringtone_fail");
                TpMonitor.getInstance().reportEvent("e2_set_ringtone_fail");
                AppUtils.logError(e, "setRingtone");
            }
        } else {
            checkUnlockAndDownload();
        }
    }

    /**
     * Any unparsable value, including null, gives 0: "abc" returns 0.
     */
    private static Integer parseIntSafe(String value) {
        try {
            return Integer.valueOf(value);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Called from SettingConfirmReceiver. A contact ringtone switches ads off and opens the picker
     * once permissions hold; any other action is applied at once only when
     * checkRingtonePermissions returns false, and otherwise awaitingPermission lets onResume apply
     * it.
     */
    private void onPermissionApproved(SetType setType) {
        awaitingPermission = true;
        questionShown = false;
        if (pendingSetType == SetType.CONTACT_RINGTONE) {
            contactPickerOpen = false;
            getMainApplication().setAdsEnabled(false);
            if (checkPermissionsWithPrompt(true)) {
                pickContact();
            }
        } else if (!checkRingtonePermissions()) {
            applySetting(setType);
        }
    }

    /**
     * On Q and later AppUtils.createMediaUri supplies the uri. Earlier versions fill MediaStore
     * values, update the audio row whose DATA matches the file path or insert a new row, and
     * return that row's uri; any error returns null, which setSystemRingtone turns into the
     * fallback message.
     */
    private Uri insertRingtoneMedia(Ringtone ringtone, SetType setType) {
        File f = new File(ringtone.getFile());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return AppUtils.createMediaUri(getApplicationContext(), f, ringtone);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        // Each SetType's column is written true only when it equals setType's column: for ALARM
        // the alarm column is true and the others false.
        for (SetType e : SetType.values()) {
            values.put(e.getColumnName(), e.getColumnName().equals(setType.getColumnName()));
        }
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        try {
            values.put(MediaStore.Audio.Media.ARTIST, "ringtones");
            values.put(MediaStore.MediaColumns.DATA, f.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, f.getName());
            values.put(MediaStore.MediaColumns.SIZE, f.length());
            // These three flags are written again after the loop, so they hold the comparison with
            // setType whatever the loop wrote to them.
            values.put(MediaStore.Audio.Media.IS_RINGTONE, setType == SetType.RINGTONE);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, setType == SetType.NOTIFICATION);
            values.put(MediaStore.Audio.Media.IS_ALARM, setType == SetType.ALARM);
            Uri collectionUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            Cursor cursor = getContentResolver().query(
                    collectionUri,
                    null,
                    MediaStore.MediaColumns.DATA + "=?",
                    new String[]{f.getAbsolutePath()},
                    null);
            Uri insert;
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                Uri existingUri = ContentUris.withAppendedId(collectionUri,
                        Long.parseLong(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns._ID))));
                getContentResolver().update(existingUri, values, null, null);
                cursor.close();
                insert = existingUri;
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                insert = getContentResolver().insert(collectionUri, values);
            }
            return insert;
        } catch (Exception e) {
            AppUtils.logError(e, "DetailActivity", "Exception");
            return null;
        }
    }

    /**
     * Only the name after the prefix is colored: the span runs from the end of "label : " to the
     * end of the text.
     */
    private void showNextName(String name) {
        try {
            String prefix = getString(R.string.next_ringtone) + " : ";
            String fullText = prefix + name;
            Spannable styledText = new SpannableString(fullText);
            styledText.setSpan(
                    new ForegroundColorSpan(getColorCompat(R.color.color_text_next_name_ringtone)),
                    prefix.length(), fullText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((TextView) findViewById(R.id.txt_name_next_ringtone)).setText(styledText, TextView.BufferType.SPANNABLE);
        } catch (Exception e) {
            AppUtils.logError(e);
        }
    }

    /**
     * pendingSetType picks the overlay: alarm shows the alarm, notification the message, and any
     * other action the incoming call.
     */
    private void showFakeCall() {
        fakeCallShown = true;
        fakeCallContainer.setVisibility(View.VISIBLE);
        fakeCallView.setVisibility(View.GONE);
        fakeAlarmContainer.setVisibility(View.GONE);
        fakeSmsContainer.setVisibility(View.GONE);
        if (pendingSetType == SetType.ALARM) {
            fakeAlarmContainer.setVisibility(View.VISIBLE);
        } else if (pendingSetType == SetType.NOTIFICATION) {
            fakeSmsContainer.setVisibility(View.VISIBLE);
        } else {
            fakeCallView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Below Q storage permission is needed first, and the method returns when it is not granted.
     * On yes it stops playback, deletes the file, clears the cache, resets the ringtone to online
     * in every list that holds its id, notifies the adapter listeners and closes the screen.
     */
    private void confirmDelete() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !checkAndRequestPermissions(111)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.confirm_delete).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    RingtoneController.getInstance().stopPlayback();
                    AppUtils.deleteRingtoneFile(getApplicationContext(), currentRingtone.getFile(), deleteCallback);
                    AppUtils.removeFromCache(getApplicationContext(), currentRingtone);
                    AppUtils.pendingDelete = null;
                    currentRingtone.online(true).file("");
                    markOnline(AppUtils.getDownloadedRingtones(getApplicationContext()), currentRingtone);
                    markOnline(AppUtils.getLocalRingtones(getApplicationContext()), currentRingtone);
                    markOnline(AppUtils.getFavoriteRingtones(getApplicationContext()), currentRingtone);
                    markOnline(RingtoneRepository.getTopRingtones(), currentRingtone);
                    markOnline(RingtoneRepository.getPopularRingtones(), currentRingtone);
                    markOnline(RingtoneRepository.getRequestedRingtones(), currentRingtone);
                    for (EventListener l : RingtoneAdapter.getRingtoneListeners()) {
                        l.onEvent(new EventHolder<>("UpdateDownload", currentRingtone), DetailActivity.currentIndex);
                    }
                    finish();
                } catch (Exception e) {
                    AppUtils.logError(e);
                }
            }
        }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).create();
        builder.show();
    }

    private void hideNextHint() {
        if (nextRingtoneLayout != null) {
            nextRingtoneLayout.setVisibility(View.GONE);
        }
        nextHintShown = false;
    }

    /**
     * Also flips back from the ad page when it shows; PlaybackTimer calls this from its own
     * callbacks.
     */
    private void stopHideTimer() {
        if (nextPanelShown) {
            flipperAtFirst = true;
            viewFlipper.showPrevious();
        }
        nextPanelShown = false;
        if (hideTimer != null) {
            hideTimer.cancel();
        }
    }

    /**
     * Subscribers never see it, and interstitialShown limits it to one per screen; closeActivity
     * is passed on to the interstitial manager.
     */
    private void showInterstitial(boolean closeActivity) {
        if(BillingManager.getInstance().isSubscribed() ){
            return;
        }
        if (!interstitialShown) {
            interstitialShown = true;
            AdHelper.getInterstitialManager(this).showInterstitial(closeActivity);
        }
    }

    private void initEqualizer() {
        equalizerView = findViewById(R.id.equalizer);
        equalizerView.setBarWidth(barWidth);
    }

    /**
     * The hint shows once until hideNextHint clears nextHintShown, and only when a later entry
     * exists.
     */
    private void showNextHint() {
        if (currentIndex < ringtoneList.size() - 1 && nextRingtoneLayout != null && !nextHintShown) {
            nextHintShown = true;
            nextRingtoneLayout.setVisibility(View.VISIBLE);
            int nextIndex = currentIndex + 1;
            // The same single-entry skip as moveToRingtone, so the hint names the ringtone that
            // auto-next will actually play. A placeholder at the end of the list has nothing
            // after it to skip to.
            if ("nativeAd".equalsIgnoreCase(ringtoneList.get(nextIndex).getId()) && nextIndex < ringtoneList.size() - 1) {
                nextIndex++;
            }
            showNextName(ringtoneList.get(nextIndex).getName());
        }
    }

    private void showMessage(int messageId) {
        showToastOnUi(messageId, Toast.LENGTH_SHORT);
    }

    /**
     * Fills the preview labels with the time at setup, "HH:mm" in 24-hour form and "EE, dd/MM" for
     * the day, and makes every part of each overlay dismiss it.
     */
    private void initFakeCalls() {
        try {
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
            SimpleDateFormat dateFormat = new SimpleDateFormat("EE, dd/MM");
            View.OnClickListener fakeViewListener = v -> onFakeViewClick(v);
            playFakeCallAnim(findViewById(R.id.icon_accept_call));
            playFakeAlarmAnim(findViewById(R.id.icon_fake_alarm));
            fakeCallContainer = findViewById(R.id.container_fake_call);
            fakeCallView = findViewById(R.id.fake_call);
            fakeCallView.setOnClickListener(fakeViewListener);
            fakeAlarmContainer = findViewById(R.id.container_fake_alarm);
            fakeAlarmContainer.setOnClickListener(fakeViewListener);
            fakeSmsContainer = findViewById(R.id.container_fake_sms);
            fakeSmsContainer.setOnClickListener(fakeViewListener);
            findViewById(R.id.icon_decline_call).setOnClickListener(fakeViewListener);
            findViewById(R.id.icon_accept_call).setOnClickListener(fakeViewListener);
            ((TextView) findViewById(R.id.txt_time_alarm)).setText(timeFormat.format(Calendar.getInstance().getTime()));
            ((TextView) findViewById(R.id.txt_time_sms)).setText(timeFormat.format(Calendar.getInstance().getTime()));
            ((TextView) findViewById(R.id.txt_time_day_sms)).setText(dateFormat.format(Calendar.getInstance().getTime()));
            ((TextView) findViewById(R.id.txt_msg_fake_sms_time_day)).setText(dateFormat.format(Calendar.getInstance().getTime()));
            ((TextView) findViewById(R.id.txt_msg_fake_sms_time)).setText(timeFormat.format(Calendar.getInstance().getTime()));
        } catch (Exception e) {
            AppUtils.logError(e);
        }
    }

    /**
     * Subscribers never see the ad page; otherwise it flips once until stopHideTimer or
     * showPlayerPage flips back.
     */
    private void showNextAd() {
        if(BillingManager.getInstance().isSubscribed() ) {
            return;
        }
        if (!nextPanelShown) {
            flipperAtFirst = false;
            viewFlipper.showNext();
            nextPanelShown = true;
        }
    }

    /**
     * Posts to the UI thread, so it is callable from any thread; a failing toast is only logged.
     */
    private void showToastOnUi(final int messageId, final int duration) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Toast.makeText(getApplicationContext(), messageId, duration).show();
                } catch (Exception e) {
                    AppUtils.logError(e, DetailActivity.class.getSimpleName() + ".showToast() had an error");
                }
            }
        });
    }

    /**
     * Any non-zero VIP number makes the ringtone VIP.
     */
    private boolean isVipRingtone() {
        return currentRingtone.getVipNumber() == 0 ? false : true;
    }

    /**
     * Subscribers get no timer; otherwise the single 50-second timer is restarted from the
     * beginning.
     */
    private void startHideTimer() {
        if(BillingManager.getInstance().isSubscribed() ){
            return;
        }
        if (hideTimer == null) {
            hideTimer = new PlaybackTimer();
        }
        hideTimer.cancel();
        hideTimer.start();
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Showing cancels auto-next, makes the panel visible as the animation starts and resets the
     * arrow; hiding turns the arrow 180 degrees at the start and removes the panel at the end.
     * Callers keep settingPanelOpen in step.
     */
    private void toggleSettingPanel(boolean show) {
        Animation.AnimationListener settingAnimListener;
        Animation anim;
        if (show) {
            cancelNextCountdown();
            anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.show_layout_setting_default);
            settingAnimListener = new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    settingDefaultLayout.setVisibility(View.VISIBLE);
                    findViewById(R.id.icon_hide_set_default).setRotation(0);
                }
            };
        } else {
            anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.hide_layout_setting_default);
            settingAnimListener = new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    settingDefaultLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    findViewById(R.id.icon_hide_set_default).setRotation(180);
                }
            };
        }
        anim.setAnimationListener(settingAnimListener);
        settingDefaultLayout.startAnimation(anim);
    }

    /**
     * After a set or download this session, a user who rated or saw the rate dialog gets the
     * invite dialog once (its flag is then cleared), or a subscriber just leaves; any other rated
     * user falls through to the interstitial. A user who has not rated gets the rate dialog
     * broadcast with a "<type key>_<id>" feedback key and the screen closes. Without a set or
     * download the interstitial is tried directly.
     */
    private void exitOrInvite(boolean fromFakeCall) {

        boolean showInviteAppCut = AppPreferences.getInstance().getBoolean("showInviteAppCut", true);
        boolean isRated = AppPreferences.getInstance().getBooleanOrFalse("rate_app_key");
        if (ratePopupEligible) {
            if (isRated || getMainApplication().isRateShown()) {
                if (showInviteAppCut) {
                    finish();
                    AppPreferences.getInstance().putValue("showInviteAppCut", Boolean.FALSE);
                    EventTracker.getInstance().logEvent("e2_invite_app_dialog");
                    TpMonitor.getInstance().reportInvite("dialog", "afterdown");
                    startActivity(new Intent(getApplicationContext(), DialogConfirmInviteAppCut.class));
                    return;
                } else if (BillingManager.getInstance().isSubscribed()) {
                    finish();
                    return;
                }
            } else {
                TpMonitor.getInstance().reportEvent("e2_rate_popup_invite_show");
                EventTracker.getInstance().logEvent("e2_rate_popup_invite_show");
                // "1000000" is the id used in the key when there is no current ringtone.
                String id = currentRingtone != null ? currentRingtone.getId() : "1000000";
                String typeFeedback = lastSetType.getKey() + "_" + id;
                Intent intent = new Intent("ShowDialogInviteReceiver");
                intent.putExtra("TypeFeedbackKey", typeFeedback);
                getApplicationContext().sendBroadcast(intent);
                finish();
                return;
            }
        }


        showInterstitial(fromFakeCall);
    }

    private void onNextClick(View view) {
        playNextByUser();
    }

    /**
     * A VIP ringtone always gets MH402 with no ad option, so only a purchase unlocks it. Otherwise
     * the tier decides: DT03 gives MH404, DT01 gives MH402 with an ad when canShowRewardAds allows
     * and MH403 without, and any other tier gives MH403.
     */
    private void showVipDialog() {
        boolean isVip = isVipRingtone();
        PurchaseVipDialog.ScreenType screenType;
        boolean showAdOption;
        if (isVip) {
            screenType = PurchaseVipDialog.ScreenType.MH402;
            showAdOption = false;
        } else {
            TierCode tierCode = AppUtils.getTierCode(this);
            switch (tierCode) {
                case DT03:
                    screenType = PurchaseVipDialog.ScreenType.MH404;
                    showAdOption = false;
                    break;
                case DT01:
                    if (AppPreferences.getInstance().canShowRewardAds()) {
                        screenType = PurchaseVipDialog.ScreenType.MH402;
                        showAdOption = true;
                    } else {
                        screenType = PurchaseVipDialog.ScreenType.MH403;
                        showAdOption = false;
                    }
                    break;
                default:
                    screenType = PurchaseVipDialog.ScreenType.MH403;
                    showAdOption = false;
                    break;
            }
        }

        PurchaseVipDialog dialog = PurchaseVipDialog.newInstance(screenType, showAdOption, new PurchaseVipDialog.VipDialogListener() {
            @Override
            public void onVipClicked(androidx.fragment.app.DialogFragment fragment) {
                fragment.dismiss();
                TpMonitor.DownloadLogBuilder builder =TpMonitor.getInstance().getDownloadBuilder();
                builder.setStatus("view_vip");
                builder.send();
                // The VIP-shown flag, start time and events are recorded only when the purchase
                // page actually opened.
                if (BillingManager.getInstance().openIapPage(DetailActivity.this, true, false)) {
                    UserSession.Companion.getInstance(DetailActivity.this).setVipDialogShown(true);
                    MainApplication.getInstance().noteStartTime();
                    EventTracker.getInstance().logEvent("e0_iap_view_vip_dialog_download");
                    TpMonitor.getInstance().reportEvent("e0_iap_view_vip_dialog_download");
                }
            }

            @Override
            public void onRewardClicked(androidx.fragment.app.DialogFragment fragment) {
                fragment.dismiss();
                EventTracker.getInstance().logEvent("e2_rewarded_click_view");
                TpMonitor.getInstance().reportEvent("e2_rewarded_click_view");
                AnalyticsManager.getSharedInstance().trackEvent("wk39sa");
                // The fetch starts at once; when the ad cannot be shown the copy follows directly,
                // otherwise onResume starts it after the reward is earned.
                startRewardDownload();
                if (!AdHelper.getRewardedAdManager().showAd(DetailActivity.this)) {
                    AppUtils.logDebug(">>>>>>>>showVideoFail");
                    startDownload();
                }
            }

            @Override
            public void onCloseClicked(androidx.fragment.app.DialogFragment fragment) {
                fragment.dismiss();
                EventTracker.getInstance().logEvent("e2_rewarded_click_cancel");
                TpMonitor.getInstance().reportEvent("e2_rewarded_click_cancel");
                TpMonitor.getInstance().getDownloadBuilder().setStatus("reward_skip");

                Intent intent = new Intent(getApplicationContext(), DialogInviteRewarded.class);
                startActivity(intent);
                hideProgressBar();
                // Puts the ringtone back in the online state with no file, so the download is
                // offered again.
                currentRingtone.setFile("").online(true);
            }
        });

        dialog.show(getSupportFragmentManager(), null);
    }

    private void resetEqualizer() {
        if (equalizerView.isAnimating()) {
            equalizerView.stop();
        }
        equalizerShown = false;
    }

    /**
     * Skips when the ringtone already has a local file. downloadInProgress is set before the task
     * starts, so a DownloadTask started right after waits for this fetch.
     */
    private void startRewardDownload() {
        if (!currentRingtone.isOnline() && !currentRingtone.getFile().isEmpty()) {
            return;
        }
        downloadInProgress = true;
        ringtoneUri = null;
        fileCheckTask = new FileCheckTask(this);
        fileCheckTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new RingtoneParam(currentRingtone));
    }

    private void autoStartPlayer() {
        resetPlayer();
    }

    /**
     * The equalizer fills the width, takes half the flipper's height and sits at the bottom: a
     * 1080 by 1600 flipper gives 216 bars 800 pixels high.
     */
    private void layoutEqualizer() {
        int screenWidth = viewFlipper.getWidth();
        int screenHeight = viewFlipper.getHeight();
        int barCount = screenWidth / barWidth;
        int barHeight = screenHeight / 2;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, barHeight);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM); // Đặt ở dưới cùng màn hình

        equalizerView.setLayoutParams(params);

        equalizerView.setBarCount(barCount);


        resetEqualizer();
    }

    /**
     * The answer returns as the "UnlockItem" broadcast handled by RingtoneQuestionReceiver.
     */
    private void showRingtoneQuestion() {
        questionShown = true;
        startActivity(new Intent(this, DialogRingtoneQuestion.class));
    }

    /**
     * Only the first entry with a matching id is reset.
     */
    private void markOnline(List<Ringtone> sources, Ringtone ringtone) {
        if (ringtone == null) return;
        for (Ringtone source : sources) {
            if (ringtone.getId().equals(source.getId())) {
                source.online(true).file("");
                return;
            }
        }
    }

    /**
     * Observes the subscription state: a true value switches the download icon and leaves the ad
     * page.
     */
    private void onFavoriteUpdate(Boolean isVip) {
        if (isVip) {
            downloadIcon.setImageResource(R.drawable.img_download_viewed_reward);
            stopHideTimer();
        }

    }
    /**
     * CountDownTimer calls onTick once at start and then each second, so the label reads 3, 2, 1
     * before onFinish clears the field, restores the next icon and plays the next entry.
     */
    private void startNextCountdown() {
        TextView txtNext = findViewById(R.id.txt_count_next);
        if (txtNext != null) {
            try {
                txtNext.setText(R.string.three);
                if (nextCountdown != null) {
                    nextCountdown.cancel();
                }
                txtNext.setVisibility(View.VISIBLE);
                findViewById(R.id.icon_next).setVisibility(View.GONE);
                nextCountdown = new CountDownTimer(3000L, 1000) {
                    int count = 3;

                    @Override
                    public void onFinish() {
                        nextCountdown = null;
                        TpMonitor.getInstance().reportEvent("e2_next_ringtone_auto");
                        EventTracker.getInstance().logEvent("e2_next_ringtone_auto");
                        txtNext.setVisibility(View.GONE);
                        findViewById(R.id.icon_next).setVisibility(View.VISIBLE);
                        playNextAuto();
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (count == 3) {
                            txtNext.setText(R.string.three);
                        } else if (count == 2) {
                            txtNext.setText(R.string.two);
                        } else {
                            txtNext.setText(R.string.one);
                        }
                        count--;
                    }
                };
                nextCountdown.start();
            } catch (Exception e) {
                AppUtils.logError(e);
            }
        }
    }
    /**
     * A missing "isApproved" extra counts as approval; a decline is reported and clears both the
     * pending action and awaitingPermission.
     */
    private class SettingConfirmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean confirmed = intent.getBooleanExtra("isApproved", true);
            if (confirmed && pendingSetType != null) {
                onPermissionApproved(pendingSetType);
            } else {
                TpMonitor.SettingLogBuilder builder =TpMonitor.getInstance().getSettingBuilder();
                builder.setState(0);
                builder.send();
                awaitingPermission = false;
                pendingSetType = null;
            }
        }
    }

    /**
     * Only broadcasts sent from DialogRingtoneQuestion are used; a wrong answer shows a message,
     * and a dismissed dialog ends awaitingPermission.
     */
    private class RingtoneQuestionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String sender = intent.getStringExtra("SendFrom");
            boolean confirmed = intent.getBooleanExtra("isApproved", false);
            if (!DialogRingtoneQuestion.class.getSimpleName().equals(sender)) {
                return;
            }
            boolean answerCorrect = intent.getBooleanExtra("isCorrect", false);
            if (confirmed) {
                if (answerCorrect && pendingSetType != null) {
                    onSetTypeSelected(pendingSetType);
                } else {
                    showMessage(R.string.answer_incorrect);
                }
            } else {
                awaitingPermission = false;
            }
        }
    }

    /**
     * A missing "isApproved" extra counts as approval; a decline is only reported.
     */
    private class WatchAdsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean approved = intent.getBooleanExtra("isApproved", true);
            boolean inviteRewarded = intent.getBooleanExtra("inviteRewarded", false);
            if (approved) {
                EventTracker.getInstance().logEvent("e2_rewarded_watch_ad_on_explain");
                TpMonitor.getInstance().reportEvent("e2_rewarded_watch_ad_on_explain");
                // The two senders are alternatives: DialogInviteRewarded (inviteRewarded) fetches
                // and copies a free ringtone at once when the ad cannot be shown, as the VIP
                // dialog's reward choice does (a VIP ringtone is never unlocked by an ad);
                // otherwise the download goes ahead without the ad, asking for storage permission
                // first when needed.
                if (inviteRewarded) {
                    if (!AdHelper.getRewardedAdManager().showAd(DetailActivity.this) && !isVipRingtone()) {
                        startRewardDownload();
                        startDownload();
                    }
                } else if (!AdHelper.getRewardedAdManager().showAd(DetailActivity.this)) {//neu show qc that bai
                    if (hasStoragePermissions(getApplicationContext())) {
                        applySetting(SetType.DOWNLOAD);
                    } else {
                        checkAndRequestPermissions(111);
                    }
                }

            } else {
                EventTracker.getInstance().logEvent("e2_rewarded_cancel_on_explain");
                TpMonitor.DownloadLogBuilder builder=TpMonitor.getInstance().getDownloadBuilder();
                builder.setStatus("reward_decline");
                builder.send();
                TpMonitor.getInstance().reportEvent("e2_rewarded_cancel_on_explain");
            }
        }
    }

    /**
     * The extra defaults to true, which leaves the ad page and stops the timer; false shows the ad
     * page when canShowNextAd allows.
     */
    private class AdStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean paused = intent.getBooleanExtra("changeAdsStateshowOpenAds", true);
            if (paused) {
                stopHideTimer();
            } else if (canShowNextAd()) {
                showNextAd();
            }
        }
    }

    /**
     * Holds the activity weakly so queued work does not keep it alive; posted Runnables bypass
     * handleMessage and run directly.
     */
    private static class ActivityHandler extends Handler {
        WeakReference<DetailActivity> activityRef;

        private ActivityHandler(DetailActivity detailActivity) {
            activityRef = new WeakReference<>(detailActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            DetailActivity activity = activityRef.get();
            if (activity != null && activity.getApplicationContext() != null) {
                super.handleMessage(msg);
            }
        }
    }

    /**
     * running makes the equalizer start only once per play; onPlaying clears it before restarting
     * the loop.
     */
    private class ProgressRunnable implements Runnable {
        private boolean running = false;

        public void resetRunning() {
            running = false;
        }

        @Override
        public void run() {
            // maxTimeMillis holds the duration in milliseconds. The max-time
            // label is refreshed only while that value is 100 or less, so once a real duration has
            // been read the label stays fixed for this track. onPlaying resets the value to 0.
            if (maxTimeMillis <= 100) {
                maxTimeMillis = playerController.getDuration();
                maxTimeText.setText(formatDuration(maxTimeMillis));

            }

            if (!running && maxTimeMillis >= 100) {
                running = true;
                showEqualizer();

            }

            // The label shows the position plus one second: 1500 ms shows "00:02". Within one
            // second of the end the track is marked complete: with a 30000 ms track, 29100 + 1000
            // = 30100 reaches the end, so the timer stops and the time label resets.
            int currentPosition = playerController.getCurrentPosition();
            if (currentPosition > 0 && playerController.getDuration() > 0) {
                currentTimeText.setText(formatDuration(currentPosition + 1000));
                if (currentPosition + 1000 >= playerController.getDuration()) {
                    playerController.setCompleted(true);
                    if (hideTimer != null) {
                        hideTimer.cancel();
                    }
                    resetTimeText();
                }
            }
            // Reposts itself every 10 ms for as long as progressHandler exists. onPlaying removes
            // the loop before starting it again, and onDestroy removes the callbacks and nulls the
            // handler to end it.
            progressHandler.postDelayed(this, 10);
        }
    }

    /**
     * Dispatches on the "SendFrom" extra: the application's broadcast closes the screen only after
     * an interstitial; an approved permission dialog requests permissions; an approved contact
     * dialog requests contact permission code 102; the two success dialogs log, schedule a
     * notification and then preview or leave. Declines end in the reject toast, other senders are
     * ignored.
     */
    private class CloseDetailReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String sender = intent.getStringExtra("SendFrom");
            if (sender != null && sender.equalsIgnoreCase("MainApplication")) {
                if (interstitialShown) {
                    finish();
                    return;
                }
                return;
            } else if (sender != null && sender.equalsIgnoreCase(DialogPermissionConfirm.class.getSimpleName())) {
                if (intent.getBooleanExtra("isApproved", false)) {
                    requestPermissionsIfNeeded();
                    return;
                }
            } else if (DialogContactPermissionConfirm.class.getSimpleName().equalsIgnoreCase(sender)) {
                if (intent.getBooleanExtra("isApproved", false) &&
                        pendingSetType == SetType.CONTACT_RINGTONE) {
                    checkAndRequestPermissions(102);
                    return;
                } else {
                    TpMonitor.SettingLogBuilder builder =TpMonitor.getInstance().getSettingBuilder();
                    builder.setState(0);
                    builder.send();
                }
            } else if (DialogSettingRingtoneSuccess.class.getSimpleName().equals(sender) || DialogSetRingSuccess.class.getSimpleName().equals(sender)){
                boolean isSet = intent.getBooleanExtra("isApproved", false);

                TpMonitor.SettingLogBuilder builder = TpMonitor.getInstance().getSettingBuilder();
                builder.setTrying(isSet ? 1 : 0);
                builder.send();
                MainApplication.ringtoneSet = true;
                NotificationScheduler.scheduleNotify7dAfterSettingRingtone(MainApplication.getInstance(), StartActivity.class);
                // A user who chose to try the ringtone gets the preview overlay with the sound;
                // otherwise the screen goes on to exitOrInvite.
                if (isSet){
                    TpMonitor.getInstance().reportEvent("e2_set_try_ringtone");
                    EventTracker.getInstance().logEvent("e2_set_try_ringtone");
                    showFakeCall();
                    toggleRingtonePreview(true);
                }
                 else{
                    exitOrInvite(true);
                }
                return;
            } else {
                return;
            }
            showToastOnUi(R.string.permission_reject, Toast.LENGTH_LONG);
        }

    }

    /**
     * Ticks once a second for 50 seconds. When 1000 to 5000 ms remain it shows the next hint and
     * stops: 26000 of 30000 leaves 4000. Otherwise, from 5000 ms into the track, a non-subscriber
     * gets the ad page when canShowNextAd allows.
     */
    private class PlaybackTimer extends CountDownTimer {
        private PlaybackTimer() {
            super(50000L, 1000);
        }

        @Override
        public void onFinish() {
            stopHideTimer();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            RingtoneController controller = RingtoneController.getInstance();
            int remaining = controller.getDuration() - controller.getCurrentPosition();
            if (controller.getDuration() > 0 && remaining >= 1000 && remaining <= 5000) {
                showNextHint();
                stopHideTimer();
                cancel();
                return;
            }
            if (controller.getCurrentPosition() >= 5000 && !BillingManager.getInstance().isSubscribed()) {
                if (canShowNextAd()) {
                    showNextAd();
                }
            }
        }
    }

    // Never instantiated; kept so that pendingTask has its declared type.
    private abstract static class PendingTask extends AsyncTask<String, Void, Void> {
    }

    /**
     * Takes the ringtone id and the action key, and fetches the url built from them; the response
     * is not used.
     */
    private static class SaveRingtoneTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... ringtoneIds) {
            RingtoneRepository.fetchRaw(ServerConfig.getInstance().downloadUrlFactory().create(ringtoneIds[0], ringtoneIds[1]), false);
            return null;
        }
    }

    /**
     * Holder so FileCheckTask receives the ringtone as one typed parameter.
     */
    private static class RingtoneParam {
        private final Ringtone ringtone;

        private RingtoneParam(Ringtone ringtone) {
            this.ringtone = ringtone;
        }
    }

    /**
     * Holder so DownloadTask receives the ringtone and action as one typed parameter.
     */
    private static class DownloadParams {
        private final Ringtone ringtone;
        private final SetType setType;

        private DownloadParams(Ringtone ringtone, SetType setType) {
            this.ringtone = ringtone;
            this.setType = setType;
        }
    }

    /**
     * Fetches the file in the background through downloadRingtone and then clears
     * downloadInProgress, which releases the waiting DownloadTask. A fetch that fails without
     * throwing still returns the ringtone, so the DownloadTask goes on and its own file check
     * decides.
     */
    private static class FileCheckTask extends AsyncTask<RingtoneParam, Integer, Ringtone> {
        private WeakReference<DetailActivity> activityRef;


        private FileCheckTask(DetailActivity detailActivity) {
            this.activityRef = new WeakReference<>(detailActivity);
        }


        @Override
        public Ringtone doInBackground(RingtoneParam... params) {
            DetailActivity activity = activityRef.get();
            if (activity == null || activity.getApplicationContext() == null) {
                return null;
            }

            try {
                Ringtone ringtone = params[0].ringtone;
                activity.downloadRingtone(ringtone);
                return ringtone;

            } catch (Exception e) {
                AppUtils.logError(e);
                activity.downloadInProgress = false;
                return null;
            }

        }

        @Override
        public void onPostExecute(Ringtone ringtone) {
            DetailActivity activity = activityRef.get();

            if (!(activity == null || activity.getApplicationContext() == null || ringtone == null)) {
                activity.downloadInProgress = false;
                activity.hideProgressBar();

            } else {
                cancel(true);
            }
        }
    }

    /**
     * Waits for the fetch, then moves the temp file into downloads. On success it records timing,
     * counters and the cached download entry, notifies the adapter listeners, and reports success
     * when the ringtone ended up offline; a missing or absent file ends the task quietly.
     */
    private static class DownloadTask extends AsyncTask<DownloadParams, Integer, File> {
        private SetType setType;
        private Ringtone ringtone;
        private Long startTime;
        private WeakReference<DetailActivity> activityRef;

        private DownloadTask(DetailActivity detailActivity) {
            this.activityRef = new WeakReference<>(detailActivity);
        }

        @Override
        public File doInBackground(DownloadParams... paramsArray) {
            DetailActivity activity = activityRef.get();
            if (activity == null || activity.getApplicationContext() == null) {
                return null;
            }

            try {
                DownloadParams params = paramsArray[0];
                ringtone = params.ringtone;
                setType = params.setType;
                // Polls every 500 ms until FileCheckTask clears the flag; cancel(true) from finish
                // or onDestroy interrupts the sleep and ends the wait through the catch.
                while (activity.downloadInProgress) {
                    AppUtils.logDebug("waiting download");
                    Thread.sleep(500);
                }

                File sourceFile = AppUtils.getDownloadTempFile(activity, ringtone);
                startTime = System.currentTimeMillis();
                return activity.moveToDownloads(sourceFile, ringtone);
            } catch (Exception e) {
                AppUtils.logError(e);
                activity.hideProgressBar();
            }

            return null;
        }

        @Override
        public void onPostExecute(File file) {
            DetailActivity activity = activityRef.get();
            if (activity == null || activity.getApplicationContext() == null || file == null || !file.exists()) {
                cancel(true);
                return;
            }

            activity.hideProgressBar();

            try {
                TpMonitor.getInstance().reportCopyWaiting(ringtone,String.valueOf(System.currentTimeMillis() - startTime));
                EventTracker.getInstance().logEvent("e2_download_success_all");
                TpMonitor.DownloadLogBuilder builder=TpMonitor.getInstance().getDownloadBuilder();
                builder.setStatus("success");
                builder.send();

                AppPreferences pref = AppPreferences.getInstance();
                Set<String> downloadData = pref.getStringSet("cached_data_down");
                // The new entry's index is one past the stored count: with three entries cached it
                // gets index 4.
                downloadData.add(ringtone.upCountDown().online(false).setStatus("stop").clone().setIndex(downloadData.size() + 1).toString());
                pref.putStringSet("cached_data_down", downloadData); // luu thong tin ringtong download de kiem tra download bao nhieu file
                activity.showDownloadLimitWarning = true;
                AppUtils.downloadCount++;
                // The daily count in "count_down_day" goes up by one for each successful download.
                int dayCount = AppPreferences.getInstance().getInt("count_down_day", 0) + 1;
                AppPreferences.getInstance().put("count_down_day", dayCount);
                AppUtils.pendingDelete = null;
                for (EventListener listener : RingtoneAdapter.getRingtoneListeners()) {
                    listener.onEvent(new EventHolder<>("UpdateDownload", ringtone), currentIndex);
                }
                // Only a ringtone that moveToDownloads left offline counts as set and recorded;
                // otherwise the download's fallback message shows.
                if (!ringtone.isOnline()) {
                    activity.onSetSuccess(setType, ringtone);
                    activity.recordDownload(ringtone.getId(), setType);
                } else {
                    activity.showMessage(SetType.DOWNLOAD.getFallbackMessageRes());
                }
            } catch (Exception e) {
                AppUtils.logError(e);
            }

        }
    }
}
