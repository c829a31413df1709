/*
 * Lets the user type a station name and URL, then either stores a new station in the shared
 * ESRadios store or writes the changes onto the selected one. In both modes the entry is also sent
 * in the background to Parse as a disabled "user_stations" record, and the screen then closes.
 * Cancel closes the screen with RESULT_CANCELED and saves nothing.
 */
package com.priritor.esradio.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.priritor.esradio.ESRadios;
import com.priritor.esradio.R;
import com.priritor.esradio.model.Station;
import com.parse.ParseObject;

/**
 * Adds a new station. When started with the extra "com.priritor.edit" set to true, it edits the
 * selected station instead.
 */
public class AddStation extends Activity implements View.OnClickListener {
	private EditText nameEdit, urlEdit;
	/**
	 * In edit mode this is the station taken from ESRadios in onCreate, changed in place on save.
	 * In add mode it is created when the user saves.
	 */
	private Station station;	
	private boolean editing = false;

	@Override
	public void onClick(View view) {
        String name;
        String url;
		switch (view.getId()) {
		case R.id.ok_button:
            name = nameEdit.getText().toString();
            url = urlEdit.getText().toString();
			// If the name or the URL is empty, the press does nothing: the screen stays open and
			// shows no message.
			if (name.length() > 0 && url.length() > 0) {
                if (editing) {
                    // The fields of the shared station object change before updateStation is
                    // called, so anything holding that object sees the new values.
                    station.name = name;
                    station.url = url;
                    ESRadios.getInstance().updateStation(station);
                    Toast toast = Toast.makeText(this, String.format(getString(R.string.station_successfully_edited), name), Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    station = new Station(name, null, url);
                    ESRadios.getInstance().addStation(station);
                    Toast toast = Toast.makeText(this, String.format(getString(R.string.station_successfully_added), name), Toast.LENGTH_SHORT);
                    toast.show();
                    // Only the add path sets RESULT_OK before finishing.
                    setResult(RESULT_OK);
                }
                // The record copies the station's name and URL, a fixed country "es" and enabled
                // false. It is saved without waiting, so finish() runs before the save completes.
                ParseObject save = new ParseObject("user_stations");
                save.put("name", station.name);
                save.put("url", station.url);
                save.put("country", "es");
                save.put("enabled", Boolean.valueOf(false));
                save.saveInBackground();
				finish();
			}
			break;
		case R.id.cancel_button:
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
    }	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_station);

        nameEdit = (EditText) findViewById(R.id.station_name);
        urlEdit = (EditText) findViewById(R.id.station_url);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Edit mode is turned on only when the extra is present and true. Without extras the
            // screen opens empty in add mode.
            editing = extras.getBoolean("com.priritor.edit", false);
            if (editing) {
                station = ESRadios.getSelectedStation();
                nameEdit.setText(station.name);
                urlEdit.setText(station.url);
            }
        }
        findViewById(R.id.ok_button).setOnClickListener(this);
        findViewById(R.id.cancel_button).setOnClickListener(this);
    }
}
