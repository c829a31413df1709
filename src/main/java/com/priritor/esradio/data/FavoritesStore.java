/*
 * Persists favorites as one JSON string. Every call reads the whole array from preferences, and
 * add and remove change that fresh copy and write all of it back, so no list is cached between
 * calls.
 */
package com.priritor.esradio.data;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/** Favorite station names in order (repeats allowed), a JSON array string in SharedPreferences. */
public class FavoritesStore {
    private final SharedPreferences prefs;

    public FavoritesStore(Context context) {
        prefs = context.getSharedPreferences("favorites", Context.MODE_PRIVATE);
    }

    public ArrayList<String> getFavorites() {
        ArrayList<String> list = new ArrayList<String>();
        try {
            // A missing key parses as empty; on a bad entry, the names read before it are kept.
            JSONArray array = new JSONArray(prefs.getString("names", "[]"));
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public void addFavorite(String name) {
        ArrayList<String> list = getFavorites();
        // No duplicate check: adding a name twice stores it twice.
        list.add(name);
        save(list);
    }

    public void removeFavorite(String name) {
        ArrayList<String> list = getFavorites();
        // remove(Object) drops only the first matching name; a missing name leaves the list
        // unchanged, but it is still written back.
        list.remove(name);
        save(list);
    }

    private void save(ArrayList<String> list) {
        prefs.edit().putString("names", new JSONArray(list).toString()).commit();
    }
}
