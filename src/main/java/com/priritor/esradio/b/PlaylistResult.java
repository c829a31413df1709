/*
 * Collects the stations parsed from one playlist.
 */
package com.priritor.esradio.b;

import com.priritor.esradio.model.Station;

import java.util.ArrayList;

/** The stations read from one playlist. */
public class PlaylistResult {
    private final ArrayList<Station> stations = new ArrayList<Station>();

    public ArrayList<Station> getStations() {
        // Returns the live list, not a copy; PlaylistRequest adds to it directly.
        return stations;
    }
}
