/*
 * Resolves a playlist link into a playable stream URL on a background thread and hands that URL to
 * the player screen. In each round the current URL is downloaded into one cache file, and the
 * parser returns the next URL. Rounds repeat while the URL still names a .m3u or .pls file. The
 * resolved URL is kept in a field written in the background and read in onPostExecute. There it is
 * set on the screen before the result code is sent under request code 102.
 */
package com.priritor.esradio.a;

import android.os.AsyncTask;

import com.priritor.esradio.activities.PlayRadio;
import com.priritor.esradio.f.PlaylistParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;

public class PlaylistDownloadTask extends AsyncTask<String, Void, Integer> {
    private final WeakReference urlRef;
    private final WeakReference radioRef;
    /**
     * Holds the current URL during resolution; after the loop it holds the last URL reached.
     */
    private String url;

    public PlaylistDownloadTask(PlaylistListener view, String url) {
        radioRef = new WeakReference<>(view);
        urlRef = new WeakReference<>(url);
    }

    private File downloadTo(String urlString, File cacheDir) throws IOException {
        URL url = new URL(urlString);
        URLConnection connection = url.openConnection();
        connection.connect();
        // Every round reuses the same file name in the cache directory, so each download
        // overwrites the previous playlist.
        File result = new File(cacheDir, "playlist_data");
        // Both streams are closed when the copy ends, also when a read or write throws.
        try (InputStream reader = connection.getInputStream();
                FileOutputStream writer = new FileOutputStream(result)) {
            byte[] buffer = new byte[16384];
            int n;
            while ((n = reader.read(buffer)) > 0) {
                writer.write(buffer, 0, n);
            }
        }
        return result;
    }

    protected Integer resolvePlaylist(String... urls) {
        int result = 0;
        url = (String) urlRef.get();
        PlayRadio view = (PlayRadio) radioRef.get();
        if (url != null && view != null) {
            // Stays 0 until at least one playlist has been parsed. A starting URL that never names
            // a playlist therefore yields 0, while "x.pls" parsed to a plain stream address yields
            // -1.
            int resolved = 0;
            // Follow playlist files until the URL no longer points to a .m3u or .pls;
            // a failed download or parse leaves the result at 0
            while (true) {
                if (url.indexOf(".m3u") <= -1 && url.indexOf(".pls") <= -1) {
                    result = resolved;
                    break;
                }
                try {
                    // Any failure in download or parsing ends the loop with the result still 0,
                    // even after earlier rounds succeeded.
                    File source = downloadTo(url, view.getCacheDir());
                    PlaylistParser parser = new PlaylistParser(source);
                    url = parser.parse();
                    resolved = -1;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
        return result;
    }

    protected void publishResult(Integer result) {
        PlayRadio callback = (PlayRadio) radioRef.get();
        if (callback != null) {
            // On 0 the screen keeps its previous stream URL and still receives the callback.
            if (result == -1) {
                callback.setStreamUrl(url);
            }
            callback.onTaskResult(102, result);
        }
    }

    @Override
    protected Integer doInBackground(String... urls) {
        return resolvePlaylist(urls);
    }

    @Override
    protected void onPostExecute(Integer result) {
        publishResult(result);
    }
}
