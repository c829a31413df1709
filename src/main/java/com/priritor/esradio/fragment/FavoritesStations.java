/*
 * Lists custom stations and favorites from TabView's shared array. Each resume asks TabView to
 * rebuild availableStations and refills the rows from it, so list positions and array indexes stay
 * aligned. Edits go to AddStation through the parent activity, while favorite removals refresh the
 * list at once.
 */
package com.priritor.esradio.fragment;

import android.support.v4.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.priritor.esradio.ESRadios;
import com.priritor.esradio.R;
import com.priritor.esradio.activities.AddStation;
import com.priritor.esradio.activities.TabView;
import com.priritor.esradio.model.Station;

/**
 * Tab 2: custom stations, then favorites (TabView.availableStations). A tap plays; a long press
 * edits a custom station or removes a favorite.
 */
public class FavoritesStations extends Fragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {
    private ListView list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        // Starts empty; onResume, which follows onCreateView, fills it.
        list = RadioStations.makeList(getActivity(), new Station[0], this);
        list.setOnItemLongClickListener(this);
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume picks up changes made while another screen was in front, such
        // as an edit in AddStation.
        refresh();
    }

    private void refresh() {
        ((TabView) getActivity()).refreshAvailableStations();
        RadioStations.fill(list, TabView.availableStations);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RadioStations.play(getActivity(), TabView.availableStations[position]);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Station station = TabView.availableStations[position];
        // refreshAvailableStations puts the custom stations first.
        if (position < ESRadios.getInstance().getCustomStations().size()) {
            // The station reaches AddStation through ESRadios' static field; the intent carries
            // only the edit extra set to true, and request code 3 lets the activity's result
            // handling tell this launch apart.
            ESRadios.setSelectedStation(station);
            Intent edit = new Intent(getActivity(), AddStation.class);
            edit.putExtra("com.priritor.edit", true);
            getActivity().startActivityForResult(edit, 3);
        } else {
            // Removes by name, so only the first favorite with that name goes.
            TabView.favoritesStore.removeFavorite(station.name);
            Toast.makeText(getActivity(), getString(R.string.removed_from_favorites, station.name), Toast.LENGTH_SHORT).show();
            refresh();
        }
        // Returning true consumes the long press, so no tap is delivered for it.
        return true;
    }
}
