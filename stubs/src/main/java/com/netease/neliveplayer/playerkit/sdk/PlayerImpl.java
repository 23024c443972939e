// Stand-in for the NetEase live player SDK, which cannot be had here: a renderer without decoding. It opens
// the URL (http(s): HEAD, then GET, must answer 2xx; else a local file must exist), reports to its observers
// on the main looper, and keeps a position that runs with the clock times the speed. The duration is the
// URL's "duration" query parameter (ms), else 60 000 ms; a live player never completes.
package com.netease.neliveplayer.playerkit.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.netease.neliveplayer.playerkit.sdk.model.MediaInfo;
import com.netease.neliveplayer.playerkit.sdk.model.VideoScaleMode;
import com.netease.neliveplayer.playerkit.sdk.view.AdvanceSingleTextureView;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Simulates playback without decoding anything, unlike the SDK's player: start, pause, seek and
 * speed changes only move a state and a position computed from the uptime clock. Stop and each
 * open raise a generation count, so open results and observer calls queued under an older count
 * are dropped.
 */
final class PlayerImpl extends VodPlayer {
    static final int ERROR_OPEN = -10001, ERROR_HTTP = -10002;
    private static final int IDLE = 0, PREPARING = 1, PLAYING = 2, PAUSED = 3, COMPLETED = 4, STOPPED = 5, ERROR = 6;

    private interface Call {
        void on(LivePlayerObserver o);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<LivePlayerObserver> observers = new CopyOnWriteArrayList<>();
    private final boolean live;
    private String url;
    private int state = IDLE, generation;
    private boolean startPaused;
    private long duration, position, baseTime;
    private float speed = 1f;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            progress();
        }
    };

    PlayerImpl(boolean live, String url) {
        this.live = live;
        this.url = url;
    }

    @Override
    public void registerPlayerObserver(LivePlayerObserver observer, boolean register) {
        if (!register) observers.remove(observer);
        else if (observer != null && !observers.contains(observer)) observers.add(observer);
    }

    /**
     * Does nothing in this stub, while the SDK draws decoded video into the given view with the
     * scale mode.
     */
    @Override
    public void setupRenderView(AdvanceSingleTextureView renderView, VideoScaleMode scaleMode) {
    }

    @Override
    public void start() {
        switch (state) {
            case IDLE: case STOPPED: case ERROR:
                position = 0;
                open();
                break;
            case PREPARING:
                startPaused = false;
                break;
            case COMPLETED:
                position = 0;
                play();
                break;
            case PAUSED:
                play();
                break;
        }
    }

    @Override
    public void pause() {
        if (state == PREPARING) startPaused = true;
        if (state != PLAYING) return;
        position = getCurrentPosition();
        state = PAUSED;
        main.removeCallbacks(tick);
    }

    @Override
    public void stop() {
        position = getCurrentPosition();
        state = STOPPED;
        generation++;
        main.removeCallbacks(tick);
    }

    @Override
    public void switchContentUrl(String url) {
        this.url = url;
        position = 0;
        open();
    }

    @Override
    public void seekTo(long to) {
        if (state == IDLE || state == STOPPED || state == ERROR) return;
        position = Math.max(0, state == PREPARING ? to : Math.min(to, duration));
        baseTime = SystemClock.uptimeMillis();
        if (state == COMPLETED) state = PAUSED;
        notify(new Call() {
            @Override
            public void on(LivePlayerObserver o) {
                o.onBufferingStart();
                o.onBufferingEnd();
                if (o instanceof VodPlayerObserver) ((VodPlayerObserver) o).onSeekCompleted();
            }
        });
        if (state == PLAYING) schedule(0);
    }

    @Override
    public void setPlaybackSpeed(float speed) {
        if (state == PLAYING) {
            position = getCurrentPosition();
            baseTime = SystemClock.uptimeMillis();
            schedule(0);
        }
        this.speed = speed;
    }

    @Override
    public long getCurrentPosition() {
        if (state != PLAYING) return position;
        long p = position + (long) ((SystemClock.uptimeMillis() - baseTime) * speed);
        return live ? p : Math.min(p, duration);
    }

    @Override
    public long getDuration() {
        return state == PLAYING || state == PAUSED || state == COMPLETED ? duration : 0;
    }

    private void open() {
        main.removeCallbacks(tick);
        final int gen = ++generation;
        final String u = url;
        state = PREPARING;
        startPaused = false;
        duration = 0;
        notify(new Call() {
            @Override
            public void on(LivePlayerObserver o) {
                o.onPreparing();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int code = probe(u);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (gen == generation) opened(u, code);
                    }
                });
            }
        }, "player-open").start();
    }

    private void opened(String u, final int code) {
        if (code < 200 || code > 299) {
            state = ERROR;
            final boolean http = code > 0 && u.startsWith("http");
            notify(new Call() {
                @Override
                public void on(LivePlayerObserver o) {
                    if (http) o.onHttpResponseInfo(code, "");
                    o.onError(code > 0 ? ERROR_HTTP : ERROR_OPEN, Math.max(code, 0));
                }
            });
            return;
        }
        duration = durationOf(u);
        position = Math.min(position, duration);
        notify(new Call() {
            @Override
            public void on(LivePlayerObserver o) {
                // Observers get an empty MediaInfo here, unlike the SDK, which reports details of
                // the opened stream.
                o.onPrepared(new MediaInfo());
                o.onFirstVideoRendered();
                o.onFirstAudioRendered();
            }
        });
        if (startPaused) state = PAUSED;
        else play();
    }

    private void play() {
        state = PLAYING;
        baseTime = SystemClock.uptimeMillis();
        schedule(0);
    }

    private void schedule(long delay) {
        main.removeCallbacks(tick);
        if (!live) main.postDelayed(tick, delay);
    }

    private void progress() {
        if (state != PLAYING) return;
        final long p = getCurrentPosition(), d = duration;
        final boolean done = p >= d;
        if (done) {
            position = d;
            state = COMPLETED;
        } else {
            schedule(Math.max(1, Math.min(1000, (long) Math.ceil((d - p) / speed))));
        }
        for (LivePlayerObserver o : observers) {
            if (!(o instanceof VodPlayerObserver)) continue;
            VodPlayerObserver v = (VodPlayerObserver) o;
            // The cached position passed is always the full duration here, unlike the SDK, which
            // reports how far it has buffered.
            v.onCurrentPlayProgress(p, d, d > 0 ? p * 100f / d : 0f, d);
            if (done) v.onCompletion();
        }
    }

    private void notify(final Call call) {
        final int gen = generation;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (gen != generation) return;
                for (LivePlayerObserver o : observers) call.on(o);
            }
        });
    }

    private static long durationOf(String u) {
        int q = u.indexOf('?');
        if (q >= 0) {
            for (String kv : u.substring(q + 1).split("&")) {
                if (kv.startsWith("duration=")) {
                    try {
                        long d = Long.parseLong(kv.substring(9));
                        if (d > 0) return d;
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        }
        return 60_000L;
    }

    private static int probe(String u) {
        if (u == null) return 0;
        try {
            if (u.startsWith("http://") || u.startsWith("https://")) {
                int code = request(u, "HEAD");
                return code >= 200 && code <= 299 ? code : request(u, "GET");
            }
            String path = u.startsWith("file://") ? u.substring(7) : u;
            if (!path.startsWith("/")) return 0;
            return new File(path).isFile() ? 200 : 0;
        } catch (IOException e) {
            return 0;
        }
    }

    private static int request(String u, String method) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(u).openConnection();
        try {
            c.setRequestMethod(method);
            c.setConnectTimeout(10_000);
            c.setReadTimeout(10_000);
            return c.getResponseCode();
        } finally {
            c.disconnect();
        }
    }
}
