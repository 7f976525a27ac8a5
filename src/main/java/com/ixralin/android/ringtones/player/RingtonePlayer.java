/*
 * Wraps one ExoPlayer that plays a ringtone from a URL or content URI and turns its events into
 * three callbacks for its owner. Network reads go through an HTTP data source that adds app id,
 * device model and device key headers to each request. It is wrapped so that file and content URIs
 * are read as well. play resets a duration marker, so the first ready state of each new source is
 * reported once as prepared. The end is reported as completion only after a positive duration was
 * seen, and player errors are passed on as they come.
 */
package com.ixralin.android.ringtones.player;

import android.net.Uri;

import com.ixralin.android.ringtones.MainApplication;
import com.ixralin.android.ringtones.data.AppUtils;
import com.ixralin.android.ringtones.data.ApiClient;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import lib.network.client.HttpPoster;

@SuppressWarnings("deprecation")
public class RingtonePlayer {
    private ExoPlayer player;
    /**
     * Built once in the constructor and reused for every play call.
     */
    private final DataSource.Factory dataSourceFactory;
    private static String appIdKey = "AppID";
    private PlayerListener listener;
    /**
     * -1 until the first ready state after play, then the player's duration. Once set, later ready
     * states, as after buffering or resume, no longer call onPrepared, and the end can count as
     * completion.
     */
    private int duration = -1;
    /**
     * A single instance, removed before each new source is set and added back after, so it stays
     * attached at most once.
     */
    private PlayerEventListener eventListener;

    RingtonePlayer(PlayerListener listener) {
        this.listener = listener;

        // The player is built on the application context. setAudioAttributes with true lets
        // ExoPlayer manage audio focus.
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(MainApplication.getInstance());
        ExoPlayer.Builder builder = new ExoPlayer.Builder(MainApplication.getInstance());
        builder.setTrackSelector(trackSelector);
        player = builder.build();
        eventListener = new PlayerEventListener();
        player.setAudioAttributes(AudioAttributes.DEFAULT, true);

        // Each created data source carries the headers. The user agent is the ApiClient prefix
        // plus the system http.agent property, the device model is encoded by HttpPoster, and
        // redirects between http and https are followed.
        final DataSource.Factory baseFactory = () -> {
            DefaultHttpDataSource.Factory factory = new DefaultHttpDataSource.Factory();
            String userAgent = ApiClient.userAgentPrefix + System.getProperty("http.agent");
            factory.setUserAgent(userAgent);
            factory.setAllowCrossProtocolRedirects(true);
            HttpDataSource dataSource = factory.createDataSource();

            dataSource.setRequestProperty(appIdKey, AppUtils.appId);
            dataSource.setRequestProperty(ApiClient.deviceIdHeader, HttpPoster.encodeHeaderValue(android.os.Build.MODEL));
            dataSource.setRequestProperty(ApiClient.mobileIdHeader, MainApplication.deviceKey);
            return dataSource;
        };
        // DefaultDataSource picks a file, content or asset reader by URI scheme and uses the HTTP
        // factory above for network URIs.
        dataSourceFactory = new DefaultDataSource.Factory(MainApplication.getInstance(), baseFactory);
    }

    int getCurrentPosition() {
        return (int) player.getCurrentPosition();
    }

    int getDuration() {
        return (int) player.getDuration();
    }

    boolean isPlaying() {
        // While buffering or idle this counts as not playing, even when play was requested.
        return player.getPlaybackState() == Player.STATE_READY && player.getPlayWhenReady();
    }

    /**
     * Pausing keeps the position and the loaded source, so resume continues from there.
     */
    void pause() {
        try {
            player.setPlayWhenReady(false);
        } catch (Exception e) {
            AppUtils.logError(e, "Error set data source!!!");
        }
    }

    void release() {
        player.release();
    }

    /**
     * Stopping and removing the listener first keep events of the old source from reaching the
     * owner. The listener is added back only after the new source is set and prepared. Exceptions
     * here are logged and not rethrown.
     */
    public void play(String url) {
        try {
            AppUtils.log(">>>>>>>>>> Play Audio: " + url);

            // Reset so that the next ready state reports onPrepared for this source.
            duration = -1;
            player.stop();
            player.removeListener(this.eventListener);

            ProgressiveMediaSource.Factory factory = new ProgressiveMediaSource.Factory(dataSourceFactory);
            ProgressiveMediaSource src = factory.createMediaSource(MediaItem.fromUri(Uri.parse(url)));

            player.setPlayWhenReady(true);
            player.setMediaSource(src);
            player.prepare();
            player.play();

            player.addListener(this.eventListener);
        } catch (Exception e) {
            AppUtils.logError(e, "Error set data source!!!");
        }
    }

    void resume() {
        try {
            player.setPlayWhenReady(true);
        } catch (Exception e) {
            AppUtils.logError(e, "Error set data source!!!");
        }
    }

    private class PlayerEventListener implements Player.Listener {

        @Override
        public void onPlaybackStateChanged(int playbackState) {
            switch (playbackState) {
                case Player.STATE_READY:
                    if (RingtonePlayer.this.duration == -1) {
                        RingtonePlayer.this.duration = RingtonePlayer.this.getDuration();
                        if (RingtonePlayer.this.listener != null) {
                            RingtonePlayer.this.listener.onPrepared();
                        }
                    }
                    break;

                case Player.STATE_ENDED:
                    // A source that ends without a positive duration recorded at its ready state
                    // sends no completion.
                    if (RingtonePlayer.this.duration > 0 && RingtonePlayer.this.listener != null) {
                        RingtonePlayer.this.listener.onCompletion();
                    }
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onPlayerError(PlaybackException error) {
            if (RingtonePlayer.this.listener != null) {
                RingtonePlayer.this.listener.onError(error);
            }
        }
    }

    /**
     * Owner callbacks: onPrepared once per play, onCompletion at the end after a positive
     * duration, and onError for each player error.
     */
    public interface PlayerListener {
        void onPrepared();

        void onCompletion();

        void onError(PlaybackException error);
    }
}
