/*
 * Robolectric tests for adding and editing a custom station and for the wake-up alarm, both
 * started from TabView's options menu. JUnit makes a new instance per test, so each test gets its
 * own TabView. ESRadios, ParseObject's in-memory store and the HTTP server are static and outlive
 * it. Form results are fed back to TabView by hand with receiveResult, and alarms are fired by
 * handing their saved intent to the receiver.
 */
package com.priritor.esradio;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.parse.FindCallback;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.priritor.esradio.activities.AddStation;
import com.priritor.esradio.activities.PlayRadio;
import com.priritor.esradio.activities.TabView;
import com.priritor.esradio.receivers.AlarmReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static com.priritor.esradio.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StationsTest {
    /**
     * The controller is kept so the test can pause and resume the tabs to make them reload.
     */
    private final ActivityController<TabView> controller = Robolectric.buildActivity(TabView.class).setup();
    private final TabView tabs = controller.get();

    /**
     * Builds a fresh AddStation on the given intent each time, so one form intent can be submitted
     * more than once.
     */
    private AddStation save(Intent intent, String name, String url) {
        AddStation add = Robolectric.buildActivity(AddStation.class, intent).setup().get();
        ((EditText) add.findViewById(R.id.station_name)).setText(name);
        ((EditText) add.findViewById(R.id.station_url)).setText(url);
        add.findViewById(R.id.ok_button).performClick();
        return add;
    }

    @Test
    public void customStationIsAddedShownSentAndEdited() throws Exception {
        tabs.onOptionsItemSelected(new RoboMenuItem(R.id.add));
        Intent form = shadowOf(tabs).getNextStartedActivityForResult().intent;
        AddStation empty = save(form, "Mi Radio", "");
        assertFalse(empty.isFinishing());
        assertTrue(ESRadios.getInstance().getCustomStations().isEmpty());

        AddStation add = save(form, "Mi Radio", "http://radio.example/mi.mp3");
        assertTrue(add.isFinishing());
        assertEquals("Station Mi Radio added", ShadowToast.getTextOfLatestToast());
        shadowOf(tabs).receiveResult(form, shadowOf(add).getResultCode(), null);
        // Pausing and resuming after the result is what makes the favourites list pick up the new
        // station here.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        ListView favorites = (ListView) ((ViewGroup) tabs.findViewById(R.id.realtabcontent)).getChildAt(0);
        assertEquals("Mi Radio", favorites.getItemAtPosition(0));

        final List<ParseObject> sent = new ArrayList<ParseObject>();
        // The query reads ParseObject's static in-memory store, which saveInBackground fills.
        ParseQuery.getQuery("user_stations").findInBackground(new FindCallback() {
            public void done(List<ParseObject> objects, Exception e) {
                sent.addAll(objects);
            }
        });
        waitUntil(() -> !sent.isEmpty());
        // That store is never cleared, so saves from earlier tests may be present; the newest save
        // is the last element.
        assertEquals("http://radio.example/mi.mp3", sent.get(sent.size() - 1).getString("url"));

        // Long-pressing the custom station in favourites opens the edit form, as the edit flag
        // checked next shows.
        TabsTest.longPress(favorites, 0);
        Intent edit = shadowOf(tabs).getNextStartedActivityForResult().intent;
        assertTrue(edit.getBooleanExtra("com.priritor.edit", false));
        save(edit, "Mi Radio 2", "http://radio.example/mi2.mp3");
        String stored = tabs.getSharedPreferences("custom_stations", Context.MODE_PRIVATE).getString("stations", "");
        // The old URL mi.mp3 is not a substring of mi2.mp3, so this shows that the edit replaced
        // the stored entry rather than adding one.
        assertTrue(stored, stored.contains("Mi Radio 2") && !stored.contains("mi.mp3"));
    }

    @Test
    public void wakeUpAlarmStartsThePlayerOnTheChosenStationTomorrowForAPastTime() {
        tabs.onOptionsItemSelected(new RoboMenuItem(R.id.wakeup));
        Calendar now = Calendar.getInstance();
        // The current minute with its seconds zeroed is already past: the alarm rolls to tomorrow.
        tabs.onTimeSet(null, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // The chooser lists the built-in stations, with Radio Uno first.
        assertEquals("Radio Uno", chooser.getListView().getAdapter().getItem(0));
        // Index 2 picks the third entry, the one the player later shows as Radio Tres.
        tabs.onClick(chooser, 2);
        assertTrue(ShadowToast.getTextOfLatestToast().matches("The radio will start in (23 h 59|24 h 0) min"));

        AlarmManager am = (AlarmManager) tabs.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        // A trigger more than 23 hours ahead confirms the roll to tomorrow.
        assertTrue(alarm.getTriggerAtMs() > now.getTimeInMillis() + 23 * 3600000L);
        Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
        // AlarmReceiver starts the player through the application, so the started intent is read
        // from the application's shadow.
        new AlarmReceiver().onReceive(tabs, broadcast);
        Intent start = shadowOf(tabs.getApplication()).getNextStartedActivity();
        // This is registered before the player is built so its stream prepares.
        playable("http://radio.example/tres.mp3");
        PlayRadio radio = Robolectric.buildActivity(PlayRadio.class, start).setup().get();
        assertEquals("Radio Tres", radio.getStation().name);
    }
}
