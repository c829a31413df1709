/*
 * Hosts the main screen: three fragment tabs (stations, community, favorites) and the wake-up
 * alarm. onCreate builds the built-in stations from three parallel string arrays and opens the
 * favorites store, both kept in static fields other screens can read. An alarm is set in steps:
 * the menu opens the time picker, onTimeSet fixes wakeupTime, showStationChooser lists custom and
 * favorite stations, and onClick stores the chosen station and schedules AlarmReceiver. A
 * successful return from AddStation switches to the favorites tab once the activity has resumed.
 */
package com.priritor.esradio.activities;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TimePicker;
import android.widget.Toast;

import com.priritor.esradio.ESRadios;
import com.priritor.esradio.R;
import com.priritor.esradio.model.Station;
import com.priritor.esradio.data.FavoritesStore;
import com.priritor.esradio.util.DateUtils;
import com.priritor.esradio.fragment.CommunityStations;
import com.priritor.esradio.fragment.FavoritesStations;
import com.priritor.esradio.fragment.RadioStations;
import com.priritor.esradio.receivers.AlarmReceiver;

import java.util.ArrayList;
import java.util.Calendar;

public class TabView extends android.support.v7.app.ActionBarActivity implements TimePickerDialog.OnTimeSetListener, DialogInterface.OnClickListener {

	/**
	 * Static, so they are shared beyond this activity; stations is rebuilt in each onCreate and
	 * availableStations in each refreshAvailableStations.
	 */
	public static Station[] stations, availableStations;
	public static FavoritesStore favoritesStore;
	public static ArrayList favorites;

	protected FragmentTabHost tabHost;

	private Calendar wakeupTime;
	private PendingIntent wakeupIntent;
	private boolean refreshOnResume = false;

	/**
	 * The arrays are parallel: index i of names, icons and URLs makes one station, so icons and
	 * URLs must be at least as long as names.
	 */
	private void loadStations() {
		String[] stationsNames = getResources().getStringArray(R.array.stations_array);
		String[] stationsIcons = getResources().getStringArray(R.array.stations_icon_array);
		String[] stationsStreams = getResources().getStringArray(R.array.stations_url_array);
		stations = new Station[stationsNames.length];

		for (int i = 0; i < stationsNames.length; i++) {
			stations[i] = new Station(stationsNames[i], stationsIcons[i], stationsStreams[i]);
		}
	}

	private void showStationChooser() {
		refreshAvailableStations();
		String[] stationNames;
		// With no custom or favorite stations the chooser falls back to the full built-in list;
		// onClick makes the same choice when turning the picked index back into a station.
		if (availableStations.length > 0) {
			ArrayList<String> availableStationNames = new ArrayList<String>();
			for (int a = 0; a < availableStations.length; a++) {
				availableStationNames.add(availableStations[a].name);
			}
			stationNames = (String[]) availableStationNames.toArray(new String[availableStationNames.size()]);
		} else {
			stationNames = getResources().getStringArray(R.array.stations_array);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.choose_station));
		// -1 preselects nothing; picking a row calls onClick at once with its index.
		builder.setSingleChoiceItems(stationNames, -1, this);
		AlertDialog stationChooser = builder.create();
		stationChooser.show();
	}

	protected void selectTab(int tab) {
		tabHost.setCurrentTab(tab);
	}

	/**
	 * Custom stations come first, then built-in stations whose names match a favorite ignoring
	 * case, in favorites order; unmatched favorites are skipped, e.g. favorites [b, x] with
	 * stations a, b give the customs then b.
	 */
	public void refreshAvailableStations() {
		favorites = favoritesStore.getFavorites();
		ArrayList<Station> array = new ArrayList<Station>();
		array.addAll(ESRadios.getInstance().getCustomStations());
		for (int b = 0; b < favorites.size(); b++) {
			for (int a = 0; a < stations.length; a++) {
				if (stations[a].name.equalsIgnoreCase((String) favorites.get(b))) {
					array.add(stations[a]);
					break;
				}
			}
		}
		availableStations = (Station[]) array.toArray(new Station[array.size()]);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 2 closes the tabs. 3 comes from AddStation, and on RESULT_OK the favorites tab is
		// shown later.
		if (requestCode == 2) {
			finish();
		} else if (requestCode == 3 && resultCode == RESULT_OK) {
			refreshOnResume = true;
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent alarmReceiverIntent = new Intent(this, AlarmReceiver.class);
		Station station;
		if (availableStations.length > 0) {
			station = availableStations[which];
		} else {
			station = stations[which];
		}
		ESRadios.setAlarmStation(station);
		if (wakeupIntent != null) {
			wakeupIntent.cancel();
		}
		wakeupIntent = PendingIntent.getBroadcast(this, 0, alarmReceiverIntent, 0);
		Calendar now = Calendar.getInstance();
		// A time already past today moves to tomorrow, so the delay shown is always ahead.
		if (now.after(wakeupTime)) {
			wakeupTime.add(Calendar.DAY_OF_MONTH, 1);
		}
		long diffMillis = wakeupTime.getTime().getTime() - now.getTime().getTime();
		String dateDiff = DateUtils.formatDuration(diffMillis);
		Toast.makeText(this, String.format(getString(R.string.will_start), dateDiff), Toast.LENGTH_SHORT).show();
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, wakeupTime.getTimeInMillis(), wakeupIntent);
		dialog.dismiss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_view);

		loadStations();
		favoritesStore = new FavoritesStore(this);
		favorites = favoritesStore.getFavorites();

		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);

		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

		tabHost.addTab(tabHost.newTabSpec("stations")
				.setIndicator(getString(R.string.stations)),
				RadioStations.class, null);
		tabHost.addTab(tabHost.newTabSpec("community")
				.setIndicator(getString(R.string.community)),
				CommunityStations.class, null);
		tabHost.addTab(tabHost.newTabSpec("favorites")
				.setIndicator(getString(R.string.favorites)),
				FavoritesStations.class, null);
		tabHost.setCurrentTab(0);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog retorno = null;
		Calendar c;
		switch (id) {
		case 10:
			c = Calendar.getInstance();
			retorno = new TimePickerDialog(this, this, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
			break;
		}
		return retorno;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always asks for confirmation first; the yes button goes to ExitDialogListener.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			new AlertDialog.Builder(this).setTitle(getString(R.string.exit))
					.setMessage(getString(R.string.are_you_sure_you_want_to_exit))
					.setPositiveButton(getString(R.string.yes), new ExitDialogListener(this))
					.setNegativeButton(getString(R.string.no), null).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.wakeup:
			showDialog(10);
			break;
		case R.id.add:
			Intent inte = new Intent(this, AddStation.class);
			// Request code 3 is the one onActivityResult watches to show favorites afterwards.
			startActivityForResult(inte, 3);
			break;
		case R.id.settings_about:
			startActivity(new Intent(this, About.class));
			break;
		}
		return true;
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		if (refreshOnResume) {
			refreshOnResume = false;
			selectTab(2);
		}
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		wakeupTime = Calendar.getInstance();
		wakeupTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
		wakeupTime.set(Calendar.MINUTE, minute);
		wakeupTime.set(Calendar.SECOND, 0);
		showStationChooser();
	}

}
