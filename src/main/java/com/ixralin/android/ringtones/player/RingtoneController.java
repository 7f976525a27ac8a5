/*
 * Drives playback of one ringtone at a time through a single shared RingtonePlayer and reports
 * each change of state to listeners, which are keyed by screen. A play call first loads the
 * ringtone: it stops the previous one, resets the per-ringtone flags and picks a local file or a
 * URL as the source. startPlayer then hands a source to the player and starts a ten-second
 * timeout. The player calls back into onPrepared, onCompletion and onError. Preparing cancels the
 * timeout and starts progress; a player error is retried once online from failover storage before
 * it is reported, while the timeout reports an error and then retries. Listener notices and icon
 * changes are posted to the main thread, and while a ringtone plays the bar is refreshed every 50
 * ms.
 */
package com.ixralin.android.ringtones.player;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ixralin.android.ringtones.BaseActivity;
import com.ixralin.android.ringtones.CountryException;
import com.ixralin.android.ringtones.R;
import com.ixralin.android.ringtones.tracking.EventTracker;
import com.ixralin.android.ringtones.data.AppUtils;
import com.ixralin.android.ringtones.data.NetworkChecker;
import com.ixralin.android.ringtones.data.ServerConfig;
import com.ixralin.android.ringtones.model.Ringtone;
import com.ixralin.android.ringtones.monitor.TpMonitor;
import com.ixralin.android.ringtones.prefs.AppPreferences;

import com.google.android.exoplayer2.PlaybackException;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("deprecation")
public class RingtoneController implements RingtonePlayer.PlayerListener {
    /**
     * Created lazily by getInstance and set back to null by release, so the next getInstance after
     * a release builds a fresh controller and player.
     */
    private static RingtoneController instance;

    /**
     * Main-thread handler used by runOnUi; it is created on first use and dropped by release.
     */
    private Handler uiHandler = null;

    /**
     * Bar of the screen that last started or bound playback; getProgressPercent supplies the value
     * it is filled with.
     */
    private ProgressBar progressBar;

    /**
     * The ProgressUpdater that is re-posted every 50 ms while playing; it is null when no updates
     * are scheduled.
     */
    private Runnable progressRunnable;

    private RingtonePlayer player;

    /**
     * Numeric id of the current ringtone, or -1 when none is loaded or its id does not parse as an
     * integer.
     */
    private int ringtoneId = -1;
    private Ringtone currentRingtone;
    /**
     * Milliseconds as reported by the player. Each new ringtone starts at 1 until the player
     * reports its real duration.
     */
    private int duration = 1;
    /**
     * Set from loading a ringtone until it stops, completes or fails; pause keeps it set.
     * Position, progress, the resume in onPrepared and the online retries all check it.
     */
    private boolean active = false;
    /**
     * The local file path or remote URL that loadRingtone picked for the current ringtone.
     */
    private String currentSource;
    private ImageView statusIcon;

    /**
     * Set through setDownloadState. While isDownloading is set, updateIcon shows download icons
     * instead of the play state; loadRingtone clears isDownloading for each new ringtone.
     */
    private boolean isDownloading = false;
    private boolean isDownloaded;

    /**
     * When false, the next play call does nothing except set it back to true. The fallback in
     * startPlayer clears it after replaying a local ringtone online.
     */
    private boolean shouldPlay = true;

    /**
     * Set by pauseForScreenChange so getCurrentPosition still reads the player after active is
     * cleared. A posted "changeScreen" notice clears it inside the listener loop, so that happens
     * only while at least one listener is registered.
     */
    private boolean pausedForScreenChange = false;

    /**
     * Set when the player reports the current ringtone prepared; cleared when a new ringtone loads
     * or the current one is cleared. isReady reads it.
     */
    private boolean prepared = false;

    /**
     * Set by setCompleted once the current ringtone has reached its end, so "completed" goes out
     * once per ringtone. Cleared when a new ringtone loads.
     */
    private boolean completed = false;

    /**
     * Set once a player error of the current ringtone has been retried through PlayOnlineTask, so
     * a second error is reported instead of retried again. Cleared when a new ringtone loads.
     */
    private boolean retried = false;

    /**
     * Keyed by screen; adding a listener under an existing key replaces the earlier one.
     */
    private Map<String, RingStateListener> listeners = new HashMap<>();

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Label sent with the play reports to TpMonitor; setSource changes it.
     */
    private String sourceTag = "list";

    /**
     * Private, so instances come only from getInstance. The new player reports its events back to
     * this controller.
     */
    private RingtoneController() {
        player = new RingtonePlayer(this);
    }

    /**
     * Builds the shared controller on the first call, and builds it again after release has
     * cleared it.
     */
    public static RingtoneController getInstance() {
        if (instance == null) {
            instance = new RingtoneController();
        }

        return instance;
    }

    /**
     * The bar is captured now, so a later bindViews cannot change which bar gets hidden. The reset
     * and the removal of the progress updater run on the main thread.
     */
    private void hideProgress() {
        if (progressBar == null) {
            return;
        }

        final ProgressBar bar = progressBar;
        runOnUi(new Runnable() {
            @Override
            public void run() {
                bar.setProgress(0);
                bar.setVisibility(View.INVISIBLE);
                if (progressRunnable != null) {
                    mainHandler.removeCallbacks(progressRunnable);
                    progressRunnable = null;
                }
            }
        });
    }

    /**
     * Acts only for an online ringtone below Lollipop. With no network it reports a play error and
     * returns true, so the caller skips playing. setActive comes first because stopInternal, which
     * onPlayError calls, sends "stop" only while active.
     */
    private boolean handleLegacyOnline(Context activity, RingtoneController controller, Ringtone currRingtone) {
        if (currRingtone.isOnline()) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && !NetworkChecker.checkNetwork(activity, true)) {
                controller.setActive();
                controller.onPlayError("", null);
                return true;
            }
        }

        return false;
    }

    /**
     * Ends the current load as failed. It stops and reports the ringtone, clears its loading flag,
     * sets its loading time to -1, reports to TpMonitor and tells listeners "error". Crashlytics
     * gets an exception only when both a source and an exception are given and play logging is on,
     * so the timeout's call with an empty source and no exception is never logged.
     */
    private void onPlayError(String src, final Exception e) {
        stopInternal();
        currentRingtone.setLoading(false).setLoadingTime(-1L);

        TpMonitor.getInstance().reportPlayError(currentRingtone);

        notifyStatus("error");

        if (e != null && !TextUtils.isEmpty(src)) {
            AppPreferences prefs = AppPreferences.getInstance();
            if (prefs.isLogPlay()) {
                FirebaseCrashlytics.getInstance().recordException(new CountryException("Play error: " + src + "\n", e));
            }
        }
    }

    /**
     * Called from onPrepared. It resumes playback, reads the duration that is now known and starts
     * the progress updates and the "playing" notice.
     */
    private synchronized void resumePlayback() {
        if (currentRingtone == null) {
            return;
        }

        player.resume();
        duration = player.getDuration();
        currentRingtone.setDuration(duration);
        showProgressVisible();
        onPlaybackStarted();
    }

    /**
     * One step of the progress loop: while the player plays, it sets the playing icon and re-posts
     * the same updater 50 ms ahead. Once playback stops, nothing is re-posted, and the loop ends.
     */
    private void scheduleProgress() {
        if (!isPlaying()) {
            return;
        }

        if (progressRunnable == null) {
            progressRunnable = new ProgressUpdater(this);
        }

        updateIcon("playing");
        mainHandler.postDelayed(progressRunnable, 50);
    }

    /**
     * Uses the thread pool executor, so the retry does not wait behind other AsyncTasks on the
     * default serial executor.
     */
    private static void executeOnlineTask() {
        PlayOnlineTask playOnlineTask = new PlayOnlineTask();
        playOnlineTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Posts even when already on the main thread, so the action runs after the current message
     * rather than at once.
     */
    private synchronized void runOnUi(Runnable action) {
        if (uiHandler == null) {
            uiHandler = new Handler(Looper.getMainLooper());
        }

        if (uiHandler != null) {
            uiHandler.post(action);
        }
    }

    private void setActive() {
        active = true;
    }

    private void clearActive() {
        active = false;
    }

    /**
     * Shows the bar and starts the progress loop on the main thread; when no bar is bound, no
     * updates start.
     */
    private void showProgressVisible() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                try {
                    if (null != progressBar) {
                        progressBar.setVisibility(View.VISIBLE);
                        scheduleProgress();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Package-level entry that PlaybackTimer uses to start the online retry.
     */
    static void retryOnline() {
        executeOnlineTask();
    }

    private void loadRingtone(Ringtone ringtone, ProgressBar bar, ImageView iconView) {
        // A ringtone that is playing is stopped and cleared in full. Otherwise only the stop
        // report and the "stop" notice run, and the old fields stay until they are overwritten
        // below.
        if (isPlaying()) {
            stopPlayback();
        } else {
            stopInternal();
        }

        setActive();

        // Per-ringtone state is reset so that flags from the previous ringtone do not carry over,
        // for example a used retry or a sent "completed".
        duration = 1;
        isDownloading = false;
        prepared = false;
        completed = false;
        retried = false;
        // The old bar is zeroed before a new one replaces it; null views keep the ones already
        // bound.
        if (progressBar != null) {
            progressBar.setProgress(0);
        }
        if (bar != null) {
            progressBar = bar;
        }

        if (iconView != null) {
            statusIcon = iconView;
        }

        // An id such as "42" sets ringtoneId to 42. An id that is not an integer is logged and
        // leaves it at -1.
        ringtoneId = -1;
        try {
            int id = Integer.parseInt(ringtone.getId());
            setRingtoneId(id);
        } catch (Exception e) {
            AppUtils.logError(e);
        }

        currentRingtone = ringtone;

        // A saved file is preferred. If it is gone from disk, the ringtone is switched to online
        // and its URL is used, so startPlayer takes the online branch.
        if (!TextUtils.isEmpty(ringtone.getFile())) {
            currentSource = ringtone.getFile();

            File f = new File(currentSource);
            if (!f.exists()) {
                currentSource = ringtone.getUrl();
                ringtone.setFile("");
                ringtone.online(true);
            }
        } else {
            currentSource = ringtone.getUrl();
        }

        active = true;
        currentRingtone.setLoading(true);

        // A null status makes each listener's onIdle run for the new ringtone while it loads.
        notifyStatus(null);
    }

    /**
     * Shared last step of both paths that start sound, resumePlayback and togglePlayPause.
     */
    private void onPlaybackStarted() {
        active = true;
        showProgressVisible();
        updateIcon("playing");
        notifyStatus("playing");
    }

    /**
     * The ringtone is captured now, so listeners still get the one that changed even if
     * clearRingtone runs before the post executes. A null status means idle, and an unmatched
     * string such as "" calls no listener. "changeScreen" calls no listener either but clears
     * pausedForScreenChange.
     */
    private void notifyStatus(final String status) {
        if (currentRingtone == null) {
            return;
        }

        final Ringtone ringtone = currentRingtone;
        runOnUi(new Runnable() {
            @Override
            public void run() {
                try {
                    for (RingStateListener s : listeners.values()) {
                        AppUtils.log(">>>>>>>>>>>>>>>>onPlayRingStateListener.status " + status);
                        if (status == null) {
                            s.onIdle(ringtone);
                        } else if ("playing".equals(status)) {
                            ringtone.setStatus("playing");
                            s.onPlaying(ringtone);
                        } else if ("pause".equals(status)) {
                            s.onPaused(ringtone);
                        } else if ("stop".equals(status)) {
                            s.onStop(ringtone);
                        } else if ("Resume".equals(status)) {
                            s.onResumed(ringtone);
                        } else if ("error".equals(status)) {
                            s.onError(ringtone);
                        } else if ("completed".equals(status)) {
                            s.onCompleted(ringtone);
                        } else if ("changeScreen".equals(status)) {
                            pausedForScreenChange = false;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Finds the MediaStore row on the primary external volume whose DATA column equals the
     * ringtone's file path, and appends that row's id to the audio content URI; a row id of 57,
     * for example, gives that URI with "57" appended. It returns null for an empty path or when no
     * row matches. The cursor is closed on both paths.
     */
    public static Uri resolveContentUri(Context activity, Ringtone ringtone) {
        String filePath = ringtone.getFile();
        AppUtils.log(">>>>>>>>>>>>>>>>>>>>getAudioContentUri: " + filePath);

        if (filePath == null || filePath.isEmpty()) {
            return null;
        }

        String volumeName = "external_primary";
        Uri baseUri = MediaStore.Audio.Media.getContentUri(volumeName);

        Cursor cursor = activity.getContentResolver().query(
                MediaStore.Audio.Media.getContentUri(volumeName),
                null,
                MediaStore.Audio.Media.DATA + "=?",
                new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
            cursor.close();
            return Uri.withAppendedPath(baseUri, "" + id);
        }
        if (cursor != null) {
            cursor.close();
        }

        return null;
    }

    /**
     * Reads the player only while active or after a screen-change pause. Otherwise, or if the
     * player throws, it returns 0.
     */
    public int getCurrentPosition() {

        if (active || pausedForScreenChange) {
            try {
                return player.getCurrentPosition();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return 0;
    }

    public int getRingtoneId() {
        return ringtoneId;
    }

    /**
     * True only when the player is ready and set to play when ready; while buffering it returns
     * false.
     */
    public boolean isPlaying() {
        return player.isPlaying();
    }

    public boolean isActive() {
        return active;
    }

    /**
     * True while a current ringtone is loaded, prepared by the player and not stopped, so its
     * duration and position can be relied on.
     */
    public boolean isReady() {
        return active && prepared && currentRingtone != null;
    }

    /**
     * Does nothing when no ringtone is active. active stays set, so the paused ringtone still
     * counts for getCurrentPosition and getProgressPercent.
     */
    public void pause() {
        if (!active) {
            return;
        }

        setActive();
        if (isPlaying()) {
            player.pause();
        }

        if (currentRingtone != null) {
            currentRingtone.setStatus("pause");
        }

        notifyStatus("pause");
        updateIcon("pause");
    }

    /**
     * Acts on the player's state, not on a stored flag. It marks the ringtone active first, so the
     * pause() call below does not return early. Resuming takes whatever duration the player
     * reports at that moment.
     */
    public void togglePlayPause() {
        setActive();
        if (isPlaying()) {
            pause();
        } else {
            if (currentRingtone != null) {
                currentRingtone.setStatus("playing");
            }

            player.resume();
            duration = player.getDuration();

            showProgressVisible();
            onPlaybackStarted();
        }
    }

    /**
     * Loads the ringtone, then starts it with the current sourceTag. It is skipped once when
     * shouldPlay was cleared by the fallback in startPlayer.
     */
    public synchronized void play(Ringtone ringtone, BaseActivity activity, ProgressBar seekbar, ImageView iconView) {
        if (!shouldPlay) {
            shouldPlay = true;
            return;
        }

        loadRingtone(ringtone, seekbar, iconView);
        startPlayer(activity, sourceTag);
    }

    /**
     * Works on the singleton's fields rather than this. It starts the play timeout, which
     * onPrepared, onError, the can-play check, the offline check and the catch block cancel.
     */
    public void startPlayer(BaseActivity activity, String source) {
        RingtoneController controller = RingtoneController.getInstance();
        Ringtone currRingtone = controller.currentRingtone;
        if (activity == null || currRingtone == null) {
            return;
        }

        PlaybackTimer.startTimer();// for play timeout
        try {
            if (!AppUtils.canPlay(activity.getApplicationContext())) {
                // Ends the load at once, as the timeout would, but with no online retry.
                PlaybackTimer.cancelTimer();
                controller.onPlayError("", null);
                return;
            }

            RingtonePlayer player = controller.player;
            // An online ringtone plays from a download URL that ServerConfig's factory builds for
            // the source path. A local one plays through a MediaStore content URI on Android 10
            // and later, and through its file path on earlier versions.
            if (currRingtone.isOnline()) {
                String downloadUrl = ServerConfig.getInstance().downloadUrlFactory().forPath(controller.currentSource).getLabel();
                player.play(downloadUrl);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Uri uri = resolveContentUri(activity, currRingtone);
                    player.play(String.valueOf(uri));
                } else {
                    if (!handleLegacyOnline(activity, controller, currRingtone)) {
                        player.play(controller.currentSource);
                    }
                }
            }

            // On Lollipop and later, an online ringtone with no connection stays active and the
            // timeout is dropped. NetworkChecker.checkNetwork is called instead of reporting a
            // play error.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (currRingtone.isOnline() && !NetworkChecker.isConnected(activity)) {
                    controller.setActive();
                    PlaybackTimer.cancelTimer();
                    NetworkChecker.checkNetwork(activity, true);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            PlaybackTimer.cancelTimer();
            if (currRingtone == null) {
                return;
            }
            // A local ringtone that failed to start loses its file, which is deleted if present,
            // and is replayed as online. shouldPlay is cleared only after that replay, so it is
            // the next outside play call that gets skipped.
            if (!currRingtone.isOnline()) {
                try {
                    File toDel = new File(currRingtone.getFile());
                    if (toDel.exists()) {
                        //noinspection ResultOfMethodCallIgnored
                        toDel.delete();
                    }
                } catch (Exception e) {
                    // ignored
                }
                currRingtone.setFile("").online(true).getUrl();
                controller.play(currRingtone, activity, controller.progressBar, controller.statusIcon);
                controller.shouldPlay = false;
            } else {
                // A failed online ringtone goes to the failover retry. If even starting that task
                // throws, the error is reported with the source.
                try {
                    executeOnlineTask();
                } catch (Exception e) {
                    controller.onPlayError(controller.currentSource, e);
                }
            }
        }

    }

    /**
     * Unknown keys are ignored.
     */
    public void removeListener(String key) {
        if (listeners.containsKey(key)) {
            listeners.remove(key);
        }
    }

    /**
     * Stops whatever is playing or loading; the same full stop as stopPlayback.
     */
    public void stop() {
        stopPlayback();
    }

    /**
     * Full stop: pauses the player, forgets the id, stops the progress loop, reports the stop and
     * then clears the ringtone. stopInternal must run before clearRingtone because it reads the
     * ringtone to report its position.
     */
    public void stopPlayback() {
        if (isPlaying()) {
            if (null != player) {
                player.pause();
            }
        }

        ringtoneId = -1;
        if (progressRunnable != null) {
            mainHandler.removeCallbacks(progressRunnable);
        }

        stopInternal();
        clearRingtone();
    }

    /**
     * Like stopPlayback but without stopInternal. onCompletion uses it after it has already
     * reported the play and sent its own notices.
     */
    public void resetPlayer() {
        ringtoneId = -1;
        if (isPlaying()) {
            if (null != player) {
                player.pause();
            }
        }

        if (progressRunnable != null) {
            mainHandler.removeCallbacks(progressRunnable);
        }

        clearRingtone();
    }

    public void notifyScreenChanged() {
        notifyStatus("changeScreen");
    }

    /**
     * Lets a recreated screen take over the views. The bar is shown again if a ringtone is still
     * active, but the progress loop is not restarted here.
     */
    public void bindViews(ProgressBar progressBar, ImageView iconView) {
        this.statusIcon = iconView;
        this.progressBar = progressBar;

        if (active && progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void setRingtoneId(int ringtoneId) {
        this.ringtoneId = ringtoneId;
    }

    public void setDownloadState(boolean isDownloading, boolean isDownloaded) {
        this.isDownloading = isDownloading;
        this.isDownloaded = isDownloaded;
    }

    /**
     * The big status view (id icon_playing_status) only switches between playing and paused, so
     * "stop" shows the big pause icon. For other views the download state comes first, then pause
     * and playing; after that a saved ringtone shows the delete-download icon and anything else
     * the normal icon. For example, "stop" on a saved ringtone that is not downloading gives
     * icon_delete_download.
     */
    public void updateIcon(final String status) {
        if (statusIcon != null && currentRingtone != null) {
            int iconRes;
            boolean bigIcon = (statusIcon.getId() == R.id.icon_playing_status);

            if (bigIcon) {
                if ("playing".equals(status)) {
                    iconRes = R.drawable.icon_playing_big;
                } else {
                    iconRes = R.drawable.icon_pause_big;
                }
            } else if (isDownloading) {
                if (isDownloaded) {
                    iconRes = R.drawable.icon_normal;
                } else {
                    iconRes = R.drawable.icon_delete_download;
                }
            } else if ("pause".equals(status)) {
                iconRes = R.drawable.icon_pause;
            } else if ("playing".equals(status)) {
                iconRes = R.drawable.icon_playing;
            } else if (currentRingtone != null && !currentRingtone.isOnline()) {
                iconRes = R.drawable.icon_delete_download;
            } else {
                iconRes = R.drawable.icon_normal;
            }

            final ImageView iconView = statusIcon;
            final int resource = iconRes;
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    iconView.setImageResource(resource);
                }
            });
        }
    }

    public void notifyCompleted(boolean success) {
        notifyStatus("completed");
    }

    /**
     * Marks the current ringtone as played to its end, ahead of the player's own completion.
     * Listeners get "completed" only on the first mark, so repeated calls near the end and the
     * later onCompletion do not send it again.
     */
    public void setCompleted(boolean completed) {
        boolean wasCompleted = this.completed;
        this.completed = completed;
        if (completed && !wasCompleted && currentRingtone != null) {
            notifyCompleted(true);
        }
    }

    /**
     * The full duration is stored as the final position before reporting. Listeners then get
     * "stop" followed by "completed", unless setCompleted has already sent "completed".
     */
    @Override
    public void onCompletion() {
        if (currentRingtone == null) {
            return;
        }

        currentRingtone.setCurrentPosition(currentRingtone.getDuration());
        TpMonitor.getInstance().reportPlay(currentRingtone, sourceTag);

        // Active is cleared before the notices, so a later stopInternal sends no second "stop".
        clearActive();
        hideProgress();
        updateIcon("stop");
        notifyStatus("stop");
        if (!completed) {
            notifyStatus("completed");
        }
        // Clears the ringtone without a second TpMonitor report, since reportPlay already ran
        // above.
        resetPlayer();
    }

    public void setSource(String source) {
        this.sourceTag = source;
    }

    @Override
    public void onError(PlaybackException error) {
        // The timeout is cancelled on any error. After an error the player is idle, so the
        // ringtone still being active (not stopped) decides: the first error is retried online,
        // a second one is reported as a play error.
        PlaybackTimer.cancelTimer();
        if (active && !retried) {
            retried = true;
            executeOnlineTask();
        } else if (active) {
            onPlayError(currentSource, error);
        }
    }

    /**
     * The play is reported to TpMonitor even for a ringtone that is not active. The position is
     * read before active is cleared below, because getCurrentPosition returns 0 afterwards unless
     * a screen-change pause is set. The view and listener updates run only while active, so a
     * repeated call sends no second "stop".
     */
    public void stopInternal() {
        if (currentRingtone != null) {
            currentRingtone.setStatus("stop");
            currentRingtone.setCurrentPosition(getCurrentPosition());
            TpMonitor.getInstance().reportPlay(currentRingtone, sourceTag);
        }

        if (active) {
            clearActive();

            hideProgress();

            updateIcon("stop");

            notifyStatus("stop");
        }
    }

    /**
     * Cancels the timeout, stores the player's duration on the ringtone and sets prepared even if
     * the ringtone was stopped while loading. It resumes only if the ringtone is still active.
     * RingtonePlayer calls this once for each play URL.
     */
    @Override
    public void onPrepared() {
        if (currentRingtone != null) {
            currentRingtone.setLoading(false).setDuration(player.getDuration());
            TpMonitor.getInstance().reportPlayWaiting(currentRingtone);
        }

        EventTracker.getInstance().logEvent("e2_play_ring");
        PlaybackTimer.cancelTimer();
        prepared = currentRingtone != null;
        if (active) {
            resumePlayback();
        }
    }

    public void addListener(String key, RingStateListener l) {
        listeners.put(key, l);
    }

    /**
     * The order matters: stopPlayback clears active and the ringtone first, and only then is the
     * flag set that keeps getCurrentPosition reading the player.
     */
    public void pauseForScreenChange() {
        stopPlayback();
        pausedForScreenChange = true;
        notifyScreenChanged();
    }

    /**
     * For a screen that goes away: its listener, registered under screenKey, is dropped first so
     * it gets no more updates, then playback stops as in pauseForScreenChange().
     */
    public void pauseForScreenChange(String screenKey) {
        removeListener(screenKey);
        pauseForScreenChange();
    }

    /**
     * Keeps the duration, id and views; only the ringtone and its prepared flag are cleared.
     */
    public void clearRingtone() {
        currentRingtone = null;
        prepared = false;
    }

    /**
     * For a screen that closes: stops playback and the play timeout, and swaps the released player
     * for a new one, so nothing stays posted and the next play through this controller, or any
     * reference a screen still holds, works.
     */
    public synchronized void releasePlayer() {
        stopPlayback();
        PlaybackTimer.cancelTimer();
        player.release();
        player = new RingtonePlayer(this);
    }

    /**
     * Full teardown: the player is released and dropped, the views and the UI handler are cleared,
     * and the static instance is reset. Afterwards this object has no player, and only a new
     * getInstance gives a working controller. Exceptions are logged, not thrown.
     */
    public synchronized void release() {
        try {
            if (player != null) {
                player.release();

                player = null;
            }

            progressBar = null;
            statusIcon = null;
            currentRingtone = null;
            if (progressRunnable != null) {
                mainHandler.removeCallbacks(progressRunnable);
            }
            progressRunnable = null;
            uiHandler = null;

            instance = null;
        } catch (Exception e) {
            AppUtils.logError(e);
        }
    }

    /**
     * Also stores the position on the ringtone. For example, 1500 ms of a 6000 ms duration gives
     * 25, and truncation keeps the result below 100 until the very end. It returns 0 when
     * inactive, when the duration is not positive or when the read throws, for example with no
     * current ringtone.
     */
    public int getProgressPercent() {
        if (!active) {
            return 0;
        }

        try {
            if (duration <= 0) {
                return 0;
            }

            int position = player.getCurrentPosition();
            currentRingtone.setCurrentPosition(position);
            return (int) (position / (float) duration * 100);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return 0;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Each method matches one status string in notifyStatus and runs on the main thread.
     */
    public interface RingStateListener {
        void onPlaying(Ringtone ringtone);

        void onPaused(Ringtone ringtone);

        void onResumed(Ringtone ringtone);

        void onStop(Ringtone ringtone);

        void onError(Ringtone ringtone);

        void onCompleted(Ringtone ringtone);

        void onIdle(Ringtone ringtone);
    }

    /**
     * On a pool thread, replays from ServerConfig.failoverStorage plus the ringtone URL, and does
     * nothing while inactive. A failure sets error, and onPostExecute reports it.
     */
    private static class PlayOnlineTask extends AsyncTask<String, Integer, Boolean> {

        /**
         * Exception caught in doInBackground, which onPostExecute reports.
         */
        private Exception error;

        @Override
        protected Boolean doInBackground(String... params) {
            RingtoneController controller = RingtoneController.getInstance();
            try {
                // The ringtone may have been stopped before the task ran; returning true then
                // reports nothing.
                if (!controller.active) {
                    return true;
                }
                if (controller.player.isPlaying()) {
                    controller.player.pause();
                }

                ServerConfig.getInstance().downloadUrlFactory().forPath(controller.currentSource).getLabel();

                ServerConfig.getInstance().setOverrideDomain(ServerConfig.failoverStorage);
                try {
                    controller.player.play(ServerConfig.failoverStorage + controller.currentRingtone.getUrl());
                } catch (Exception e) {
                    e.printStackTrace();
                    error = e;
                    return false;
                }
            } catch (Exception e) {
                error = e;
                AppUtils.logError(e);
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            try {
                // Runs on the main thread, and only a failure reaches onPlayError, with the
                // ringtone URL as the source. If the ringtone was cleared in the meantime, this
                // throws and the exception is only logged.
                if (!aBoolean) {
                    RingtoneController controller = RingtoneController.getInstance();
                    controller.onPlayError(controller.currentRingtone.getUrl(), error);
                }
            } catch (Exception e) {
                AppUtils.logError(e);
            }
        }
    }

    /**
     * One shared countdown of ten seconds with one-second ticks. startTimer restarts it from full,
     * cancelTimer stops it, and reaching the end counts as a play timeout.
     */
    private static class PlaybackTimer extends CountDownTimer {

        private static PlaybackTimer instance;

        public PlaybackTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public static void cancelTimer() {
            if (instance != null) {
                instance.cancel();
            }
        }

        /**
         * Cancelling before start makes a second startTimer restart the full ten seconds instead
         * of running two countdowns.
         */
        public static void startTimer() {
            if (instance == null) {
                instance = new PlaybackTimer(10000, 1000);
            }
            instance.cancel();
            instance.start();
        }

        /**
         * Reports an error with no source, so nothing goes to Crashlytics, and points the download
         * domain at failover storage. If a ringtone is still current, it is retried online.
         */
        @Override
        public void onFinish() {
            RingtoneController controller = RingtoneController.getInstance();
            try {
                controller.onPlayError("", null);

                ServerConfig.getInstance().setOverrideDomain(ServerConfig.failoverStorage);

                if (controller.currentRingtone != null) {
                    // An empty status matches nothing, so no listener is called here. The error
                    // above cleared active, which the retry needs to run.
                    controller.notifyStatus("");
                    controller.setActive();
                    retryOnline();
                }
            } catch (Exception e) {
                AppUtils.logError(e, "onFinish");
            }

        }

        /**
         * Only logs; the timeout acts in onFinish.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            AppUtils.log("PlayerCountDownTimer.onTick() " + millisUntilFinished + " " + Thread.currentThread().getName());
        }
    }

    /**
     * Holds the controller weakly, so a posted update does not keep it alive. Each run sets the
     * bar and asks scheduleProgress to post the next run, which stops once playback stops.
     */
    private static class ProgressUpdater implements Runnable {

        private WeakReference<RingtoneController> ref;

        public ProgressUpdater(RingtoneController controller) {
            this.ref = new WeakReference<>(controller);
        }

        @Override
        public void run() {
            RingtoneController controller = ref.get();
            if (controller != null) {
                if (controller.progressBar != null) {
                    controller.progressBar.setProgress(controller.getProgressPercent());
                }

                controller.scheduleProgress();
            }
        }
    }
}
