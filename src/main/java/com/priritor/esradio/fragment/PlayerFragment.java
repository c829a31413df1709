/*
 * Fills the player layout from its host PlayRadio: the station name and, when PlayRadio reports a
 * nonzero icon id, the icon. Its button opens DownloadSong. It must be attached to PlayRadio,
 * since getActivity is cast to that class.
 */
package com.priritor.esradio.fragment;

import android.support.v4.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.priritor.esradio.R;
import com.priritor.esradio.activities.DownloadSong;
import com.priritor.esradio.activities.PlayRadio;

/** The player screen's station icon and name, and the button that opens DownloadSong. */
public class PlayerFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        View view = inflater.inflate(R.layout.player_fragment, container, false);
        PlayRadio radio = (PlayRadio) getActivity();
        ((TextView) view.findViewById(R.id.fragment_name)).setText(radio.getStation().name);
        // 0 is no resource id, so in that case the layout's own image is left as it is.
        if (radio.getStationIconRes() != 0) {
            ((ImageView) view.findViewById(R.id.fragment_icon)).setImageResource(radio.getStationIconRes());
        }
        view.findViewById(R.id.download_song).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        // Started with a plain intent; no station data is passed.
        startActivity(new Intent(getActivity(), DownloadSong.class));
    }
}
