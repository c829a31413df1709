/*
 * Loads the stations of a playlist request on a background thread, adds them to a list the caller
 * owns, then reports back on the UI thread under request code 100. The list and the listener are
 * both held through weak references, so a discarded list or screen is not kept alive, and if
 * either one is gone the work or the callback is skipped.
 */
package com.priritor.esradio.a;

import android.os.AsyncTask;

import com.priritor.esradio.b.PlaylistResult;
import com.priritor.esradio.d.PlaylistRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class LoadStationTask extends AsyncTask<String, Void, Integer> {
    private final WeakReference listRef;
    private final WeakReference callbackRef;

    public LoadStationTask(PlaylistListener view, ArrayList stations) {
        callbackRef = new WeakReference<>(view);
        listRef = new WeakReference<>(stations);
    }

    /**
     * Returns -1 once the request yields a playlist, even an empty one. Returns 0 when the list is
     * gone, when the request returns null, or when anything throws.
     */
    protected Integer loadStations(String... urls) {
        int result = 0;
        ArrayList list = (ArrayList) listRef.get();
        if (list != null) {
            PlaylistRequest request;
            // When a second URL is given, it goes to the two-argument request; any URLs after the
            // second are ignored.
            if (urls.length > 1) {
                request = new PlaylistRequest(urls[0], urls[1]);
            } else {
                request = new PlaylistRequest(urls[0]);
            }
            try {
                PlaylistResult playlist = request.execute();
                if (playlist != null) {
                    result = -1;
                    ArrayList stations = playlist.getStations();
                    // Stations are appended, so any entries already in the list stay in place.
                    for (int i = 0; i < stations.size(); ++i)
                        list.add(stations.get(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    protected void deliverResult(Integer result) {
        PlaylistListener callback = (PlaylistListener) callbackRef.get();
        if (callback != null) {
            callback.onTaskResult(100, result);
        }
    }

    @Override
    protected Integer doInBackground(String... urls) {
        return loadStations(urls);
    }

    @Override
    protected void onPostExecute(Integer result) {
        deliverResult(result);
    }
}
