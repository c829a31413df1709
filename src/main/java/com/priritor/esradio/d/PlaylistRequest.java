/*
 * Fetches and parses a playlist over the network. execute tries the first address and, only on an
 * IOException, the second. read streams the text as UTF-8 and pairs each entry line with the name
 * from the last #EXTINF seen since the previous entry.
 */
package com.priritor.esradio.d;

import com.priritor.esradio.b.PlaylistResult;
import com.priritor.esradio.model.Station;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

/** Downloads an extended M3U list of stations; a second URL is read when the first fails. */
public class PlaylistRequest {
    private final String url, secondUrl;

    public PlaylistRequest(String url) {
        this(url, null);
    }

    public PlaylistRequest(String url, String secondUrl) {
        this.url = url;
        this.secondUrl = secondUrl;
    }

    public PlaylistResult execute() throws IOException {
        try {
            return read(url);
        } catch (IOException e) {
            if (secondUrl == null) {
                // With no fallback the original failure reaches the caller; if the fallback is
                // tried and fails, its own exception propagates.
                throw e;
            }
            // read builds a fresh PlaylistResult, so stations from a partly read first list are
            // dropped.
            return read(secondUrl);
        }
    }

    private PlaylistResult read(String address) throws IOException {
        PlaylistResult result = new PlaylistResult();
        BufferedReader in = new BufferedReader(new InputStreamReader(new URL(address).openStream(), "UTF-8"));
        try {
            String line, name = null;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("#EXTINF")) {
                    // "#EXTINF:-1,Name": the name follows the first comma
                    int comma = line.indexOf(',');
                    // An #EXTINF with no comma clears the name, so the next entry is named by its
                    // own URL.
                    name = comma < 0 ? null : line.substring(comma + 1).trim();
                } else if (line.length() > 0 && !line.startsWith("#")) {
                    // Blank lines and other # directives are skipped; e.g. "#EXTINF:-1,Radio Uno"
                    // then a URL line gives Station("Radio Uno", null, URL), while a URL line with
                    // no #EXTINF before it is named by the URL.
                    result.getStations().add(new Station(name == null ? line : name, null, line));
                    // Reset so each name applies to one entry only.
                    name = null;
                }
            }
        } finally {
            in.close();
        }
        return result;
    }
}
