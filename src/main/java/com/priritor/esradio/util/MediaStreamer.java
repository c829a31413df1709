/*
 * Plays a network stream by caching it to a file. start opens the file on the calling thread and
 * launches a download thread. run copies the stream and starts a MediaPlayer on the file once
 * enough bytes are written, and stop sets a flag and releases the player. play and stop share the
 * object's lock, so no player is created after stop has run, and each outcome reaches PlayRadio
 * through Report on the UI thread.
 */
package com.priritor.esradio.util;

import android.media.MediaPlayer;

import com.priritor.esradio.activities.PlayRadio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * API level 3 playback: downloads the stream into the cache dir and plays that file once 64 KB are
 * in, reporting -1 (playing) or 0 (failed) to PlayRadio.onPlaybackResult on the UI thread.
 */
public class MediaStreamer implements Runnable {
    /**
     * 65,536 bytes, i.e. four full 16,384-byte reads, before playback starts.
     */
    private static final int START_BYTES = 64 * 1024;
    private final PlayRadio radio;
    private String url;
    /**
     * Always the same cache file, so each start overwrites the previous download.
     */
    private File file;
    private OutputStream out;
    private MediaPlayer player;
    /**
     * volatile because stop sets it on another thread while run reads it.
     */
    private volatile boolean stopped;

    public MediaStreamer(PlayRadio radio) {
        this.radio = radio;
    }

    public void start(String url) throws IOException {
        this.url = url;
        file = new File(radio.getCacheDir(), "stream_data");
        // Opened here, so a failure to create the file is thrown to the caller of start before any
        // thread runs.
        out = new FileOutputStream(file);
        new Thread(this).start();
    }

    public synchronized void stop() {
        stopped = true;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public void run() {
        try {
            try {
                InputStream in = new URL(url).openStream();
                try {
                    byte[] buffer = new byte[16384];
                    int total = 0, n;
                    // Ends when stopped or at end of stream; a stop is only seen after the current
                    // read returns.
                    while (!stopped && (n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                        total += n;
                        // Playback starts only once; later chunks keep being appended to the same
                        // file.
                        if (player == null && total >= START_BYTES) {
                            // Flushed so the bytes written so far are in the file when the player
                            // opens it.
                            out.flush();
                            play();
                        }
                    }
                } finally {
                    in.close();
                }
            } finally {
                out.close();
            }
            if (player == null) {
                play(); // a stream shorter than 64 KB plays what came
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Once stopped, failures are only logged and no result is sent.
            if (!stopped) {
                radio.runOnUiThread(new Report(radio, 0));
            }
        }
    }

    private synchronized void play() throws IOException {
        // Checked under the lock, so a stop that ran first prevents a player from being created.
        if (stopped) {
            return;
        }
        player = new MediaPlayer();
        player.setDataSource(file.getAbsolutePath());
        // prepare blocks, which stays off the UI thread because play is only called from run on
        // the download thread.
        player.prepare();
        player.start();
        radio.runOnUiThread(new Report(radio, -1));
    }

    /** Hands a result to PlayRadio on the UI thread. */
    static class Report implements Runnable {
        private final PlayRadio radio;
        private final int result;

        Report(PlayRadio radio, int result) {
            this.radio = radio;
            this.result = result;
        }

        public void run() {
            radio.onPlaybackResult(result);
        }
    }
}
