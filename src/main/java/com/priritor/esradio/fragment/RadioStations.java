/*
 * Shows TabView.stations as the first tab and shares list helpers with the other tabs. makeList
 * creates a ListView and fills it, and fill rebuilds its adapter from station names. play hands a
 * station to PlayRadio through ESRadios' static selected station rather than through the intent.
 */
package com.priritor.esradio.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.priritor.esradio.ESRadios;
import com.priritor.esradio.R;
import com.priritor.esradio.activities.PlayRadio;
import com.priritor.esradio.activities.TabView;
import com.priritor.esradio.model.Station;

/**
 * Tab 0: the built-in stations. A tap plays one, a long press adds it to the favorites. The static
 * helpers are shared by the other station tabs.
 */
public class RadioStations extends Fragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        // Rows follow TabView.stations, so a row position indexes that array directly.
        ListView list = makeList(getActivity(), TabView.stations, this);
        list.setOnItemLongClickListener(this);
        return list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        play(getActivity(), TabView.stations[position]);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        String name = TabView.stations[position].name;
        // Stored by name only; adding the same station again adds a second entry.
        TabView.favoritesStore.addFavorite(name);
        Toast.makeText(getActivity(), getString(R.string.added_to_favorites, name), Toast.LENGTH_SHORT).show();
        // true consumes the long press, so no click follows it.
        return true;
    }

    static ListView makeList(Activity activity, Station[] stations, AdapterView.OnItemClickListener listener) {
        ListView list = new ListView(activity);
        list.setOnItemClickListener(listener);
        fill(list, stations);
        return list;
    }

    /** Shows the stations' names in the list, in order, so a position indexes the array. */
    static void fill(ListView list, Station[] stations) {
        String[] names = new String[stations.length];
        for (int i = 0; i < stations.length; i++) {
            names[i] = stations[i].name;
        }
        // A new adapter replaces the old one on each call, so refills never append; e.g. two
        // stations give rows 0 and 1 for stations[0] and stations[1].
        list.setAdapter(new ArrayAdapter<String>(list.getContext(), android.R.layout.simple_list_item_1, names));
    }

    /** Request 2: TabView finishes when the player is left. */
    static void play(Activity activity, Station station) {
        // Set before PlayRadio is started, so the selected station is already in place when the
        // player opens.
        ESRadios.setSelectedStation(station);
        activity.startActivityForResult(new Intent(activity, PlayRadio.class), 2);
    }
}
