/*
 * Keeps app-wide state. The station chosen for playback and the alarm station are static fields,
 * set by the station tabs and read by the player. Custom stations are loaded once from the
 * "custom_stations" preferences into a cached list. addStation and updateStation change that list,
 * then rewrite all of it as one JSON array under "stations", so the stored copy mirrors the cached
 * one.
 */
package com.priritor.esradio;

import android.app.Application;
import android.content.SharedPreferences;

import com.priritor.esradio.model.Station;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/** The application: the selected and alarm stations, and the custom stations kept as JSON in SharedPreferences. */
public class ESRadios extends Application {
    /**
     * Set in onCreate, so it is null until the Application has been created.
     */
    private static ESRadios instance;
    /**
     * Kept in memory only; nothing here writes them to preferences.
     */
    private static Station selectedStation, alarmStation;
    /**
     * Null until first requested; after that the same list object is returned and changed in
     * place.
     */
    private ArrayList<Station> customStations;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static ESRadios getInstance() {
        return instance;
    }

    public static Station getSelectedStation() {
        return selectedStation;
    }

    public static void setSelectedStation(Station station) {
        selectedStation = station;
    }

    public static Station getAlarmStation() {
        return alarmStation;
    }

    public static void setAlarmStation(Station station) {
        alarmStation = station;
    }

    private SharedPreferences prefs() {
        return getSharedPreferences("custom_stations", MODE_PRIVATE);
    }

    public ArrayList<Station> getCustomStations() {
        if (customStations == null) {
            customStations = new ArrayList<Station>();
            try {
                // With nothing stored, the default "[]" gives an empty list; a malformed entry
                // stops the loop and keeps the stations read before it.
                JSONArray array = new JSONArray(prefs().getString("stations", "[]"));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    customStations.add(new Station(o.getString("name"), null, o.getString("url")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return customStations;
    }

    public void addStation(Station station) {
        getCustomStations().add(station);
        save();
    }

    /** The station was changed in place; its entry is the same object in the list, so rewriting the list stores it. */
    public void updateStation(Station station) {
        // Station does not override equals, so only the very object held in the list matches; a
        // copy with equal fields is ignored and nothing is saved.
        if (getCustomStations().contains(station)) {
            save();
        }
    }

    private void save() {
        JSONArray array = new JSONArray();
        try {
            for (Station s : customStations) {
                // Only name and url are stored, so icon comes back as null on load, as the
                // constructor call above shows.
                array.put(new JSONObject().put("name", s.name).put("url", s.url));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // commit writes synchronously, so the data is stored by the time save returns.
        prefs().edit().putString("stations", array.toString()).commit();
    }
}
