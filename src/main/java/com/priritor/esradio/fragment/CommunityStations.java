/*
 * Shows a remotely loaded station list. onCreate starts LoadStationTask with the loaded list and
 * the community URL, and the view is built from an empty array. onTaskResult then swaps in the
 * loaded stations or shows an error toast.
 */
package com.priritor.esradio.fragment;

import android.support.v4.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.priritor.esradio.R;
import com.priritor.esradio.a.LoadStationTask;
import com.priritor.esradio.a.PlaylistListener;
import com.priritor.esradio.model.Station;

import java.util.ArrayList;

/** Tab 1: the community list loaded from R.string.community_url. A tap plays a station. */
public class CommunityStations extends Fragment implements PlaylistListener, AdapterView.OnItemClickListener {
    private final ArrayList<Station> loaded = new ArrayList<Station>();
    /**
     * Snapshot of loaded that the rows display; list positions index this array, and it starts
     * empty, so the first view has no rows.
     */
    private Station[] shown = new Station[0];
    private ListView list;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        new LoadStationTask(this, loaded).execute(getString(R.string.community_url));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        // Built from shown, so a view recreated after loading shows the loaded stations again.
        list = RadioStations.makeList(getActivity(), shown, this);
        return list;
    }

    @Override
    public void onTaskResult(int request, int result) {
        // -1 counts as success; any other result value shows the error toast.
        if (result == -1) {
            // Copied into an array so that taps index the stations in the same order as the rows.
            shown = loaded.toArray(new Station[loaded.size()]);
            RadioStations.fill(list, shown);
        } else {
            Toast.makeText(list.getContext(), R.string.community_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RadioStations.play(getActivity(), shown[position]);
    }
}
