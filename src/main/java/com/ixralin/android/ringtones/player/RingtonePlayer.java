package com.ixralin.android.ringtones.player;

import android.net.Uri;

import com.ixralin.android.ringtones.MainApplication;
import com.ixralin.android.ringtones.data.AppUtils;
import com.ixralin.android.ringtones.data2.ApiClient;

import g.c.a.c.f2;
import g.c.a.c.n3.p_2;
import g.c.a.c.o2;
import g.c.a.c.r2;
import g.c.a.c.r3.j0;
import g.c.a.c.r3.s0;
import g.c.a.c.t3.k_2;
import g.c.a.c.t3.q;
import g.c.a.c.u1;
import g.c.a.c.u3.b0;
import g.c.a.c.u3.o_2;
import g.c.a.c.u3.v;
import g.c.a.c.u3.x;
import g.f.b.a;

/**
 * Wraps one player instance. Exceptions from pause, resume and play are logged and swallowed, so
 * callers learn of outcomes only through PlayerListener.
 */
@SuppressWarnings("deprecation")
public class RingtonePlayer {
    private u1 player;
    private final o_2.a dataSourceFactory;
    private static String appIdKey = "AppID";
    private PlayerListener listener;
    /**
     * A value of -1 means no ready state has been seen since the last play(). The first ready
     * state stores the duration and fires onPrepared, once per play().
     */
    private int duration = -1;
    private PlayerEventListener eventListener;

    RingtonePlayer(PlayerListener listener) {
        this.listener = listener;

        k_2 trackSelector = new k_2(MainApplication.getInstance());
        u1.b builder = new u1.b(MainApplication.getInstance());
        builder.j(trackSelector);
        player = builder.a();
        eventListener = new PlayerEventListener();
        player.v(p_2.f, true);

        // Each call builds a fresh data source, so the user agent and the app, device and mobile
        // id headers are read at that moment, not once at construction.
        final o_2.a baseFactory = () -> {
            x.b factory = new x.b();
            // The user agent is ApiClient's prefix followed by the system http.agent property.
            String utAgent = ApiClient.userAgentPrefix + System.getProperty("http.agent");
            factory.d(utAgent);
            factory.c(true);
            b0 dataSource = factory.a();

            dataSource.d(appIdKey, AppUtils.appId);
            dataSource.d(ApiClient.deviceIdHeader, a.i(android.os.Build.MODEL));
            dataSource.d(ApiClient.mobileIdHeader, MainApplication.deviceKey);
            return dataSource;
        };
        dataSourceFactory = new v.a(MainApplication.getInstance(), baseFactory);
    }

    int getCurrentPosition() {
        // The result is narrowed to int for the controller's int-based progress math.
        return (int) player.getCurrentPosition();
    }

    int getDuration() {
        return (int) player.getDuration();
    }

    boolean isPlaying() {
        // playback state 3 is "ready"
        return player.o() == 3 && player.h();
    }

    void pause() {
        try {
            player.l(false);
        } catch (Exception e) {
            AppUtils.logError(e, "Error set data source!!!");
        }
    }

    void release() {
        player.a();
    }

    public void play(String url) {
        try {
            AppUtils.log(">>>>>>>>>> Play Audio: " + url);

            // Reset first, so the next ready state counts as a new preparation.
            duration = -1;
            player.stop();
            player.j(this.eventListener);

            j0.b factory = new j0.b(dataSourceFactory);
            j0 src = factory.a(f2.c(Uri.parse(url)));

            player.l(true);
            player.c(src);
            player.b();
            player.d();

            player.n(this.eventListener);
        } catch (Exception e) {
            AppUtils.logError(e, "Error set data source!!!");
        }
    }

    void resume() {
        try {
            player.l(true);
        } catch (Exception e) {
            AppUtils.logError(e, "Error set data source!!!");
        }
    }

    private class PlayerEventListener implements r2.e_2 {

        @Override
        public void onPlaybackStateChanged(int playbackState) {
            switch (playbackState) {
                case 3: // ready
                    // Only the first ready state after play() counts; later ready states do not
                    // repeat onPrepared.
                    if (RingtonePlayer.this.duration == -1) {
                        RingtonePlayer.this.duration = RingtonePlayer.this.getDuration();
                        if (RingtonePlayer.this.listener != null) {
                            RingtonePlayer.this.listener.onPrepared();
                        }
                    }
                    break;

                case 4: // ended
                    // Completion is reported only when a positive duration was stored at ready. An
                    // end without a known length stays silent.
                    if (RingtonePlayer.this.duration > 0 && RingtonePlayer.this.listener != null) {
                        RingtonePlayer.this.listener.onCompletion();
                    }
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onPlayerError(o2 error) {
            if (RingtonePlayer.this.listener != null) {
                RingtonePlayer.this.listener.onError(error);
            }
        }

        @Override
        public void onTracksChanged(s0 trackGroups, q trackSelections) {
        }
    }

    /**
     * onPrepared fires at most once per play(), and onCompletion only after a positive duration
     * was seen.
     */
    public interface PlayerListener {
        void onPrepared();

        void onCompletion();

        void onError(o2 error);
    }
}
