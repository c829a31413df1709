/*
 * Robolectric tests for TabView's three tabs, which the checks show are the built-in stations, the
 * community list and the favourites. list(tab) selects a tab and returns the ListView it shows.
 * openPlayer clicks a row and builds the PlayRadio that was started for a result. longPress calls
 * the long-click listener directly. Playback is checked through notification 1 via
 * TestSupport.playingNotice.
 */
package com.priritor.esradio;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.priritor.esradio.activities.About;
import com.priritor.esradio.activities.PlayRadio;
import com.priritor.esradio.activities.TabView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.priritor.esradio.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {
    private final TabView tabs = Robolectric.buildActivity(TabView.class).setup().get();

    private ListView list(int tab) {
        ((TabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
        shadowOf(Looper.getMainLooper()).idle();
        // Each tab puts its list into realtabcontent, so the current tab's ListView is its first
        // child.
        return (ListView) ((ViewGroup) tabs.findViewById(R.id.realtabcontent)).getChildAt(0);
    }

    static void longPress(ListView list, int position) {
        // The view is null and the id 0, so the listener must work from the position alone.
        // StationsTest uses this helper too.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
    }

    private PlayRadio openPlayer(ListView list, int position) {
        list.performItemClick(null, position, 0);
        Intent started = shadowOf(tabs).getNextStartedActivityForResult().intent;
        assertEquals(PlayRadio.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(PlayRadio.class, started).setup().get();
    }

    @Test
    public void builtInStationPlaysThroughItsPlaylistAndStopsAndRestarts() throws Exception {
        // A built-in station goes through its .pls playlist first, so both the list and the stream
        // it names are served.
        serve("/uno.pls", "[playlist]\nNumberOfEntries=1\nFile1=http://radio.example/uno.mp3\n");
        serve("/uno.mp3", "audio");
        playable("http://radio.example/uno.mp3");
        ListView stations = list(0);
        assertEquals(3, stations.getCount());
        final PlayRadio radio = openPlayer(stations, 0);
        waitUntil(() -> playingNotice(tabs) != null);
        assertEquals("Listening to Radio Uno", playingNotice(tabs).toString());

        // Turning the device loads the layout again; its views work as before.
        radio.onConfigurationChanged(radio.getResources().getConfiguration());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Radio Uno", ((TextView) radio.findViewById(R.id.fragment_name)).getText().toString());
        assertTrue(((TextView) radio.findViewById(R.id.player_text)).getText().toString().contains("Radio Uno"));
        // The player button toggles: the first click stops playback and clears the notice, and the
        // second starts it again.
        radio.findViewById(R.id.player_button).performClick();
        assertNull(playingNotice(tabs));
        radio.findViewById(R.id.player_button).performClick();
        waitUntil(() -> playingNotice(tabs) != null);

        radio.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog ask = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Exit", ask.getTitle().toString());
        clickYes();
        assertTrue(radio.isFinishing());
        assertNull(playingNotice(tabs));
        // Result code 0 is Activity.RESULT_CANCELED, and returning it from the player makes
        // TabView finish as well.
        shadowOf(tabs).receiveResult(new Intent(tabs, PlayRadio.class), 0, null);
        assertTrue(tabs.isFinishing());
    }

    @Test
    public void communityTabLoadsItsListAndPlaysFromIt() throws Exception {
        serve("/community.m3u", "#EXTM3U\n#EXTINF:-1,Radio Cuatro\nhttp://radio.example/cuatro.mp3\n");
        playable("http://radio.example/cuatro.mp3");
        final ListView community = list(1);
        // The community list loads in the background, so the test waits for its one entry.
        waitUntil(() -> community.getCount() == 1);
        // The name comes from the #EXTINF line.
        assertEquals("Radio Cuatro", community.getItemAtPosition(0));
        assertEquals("Radio Cuatro", openPlayer(community, 0).getStation().name);
    }

    @Test
    public void longPressAddsAFavoriteAndRemovesIt() {
        // Position 1 of the built-in list is Radio Dos.
        longPress(list(0), 1);
        assertEquals("Radio Dos added to favorites", ShadowToast.getTextOfLatestToast());
        ListView favorites = list(2);
        assertEquals(1, favorites.getCount());
        assertEquals("Radio Dos", favorites.getItemAtPosition(0));
        // On the favourites tab, the same long press removes the entry.
        longPress(favorites, 0);
        assertEquals(0, list(2).getCount());
        // The favourite is also gone from FavoritesStore, read through a new instance.
        assertTrue(new com.priritor.esradio.data.FavoritesStore(tabs).getFavorites().isEmpty());
    }

    @Test
    public void aboutScreenAndExitConfirmation() {
        tabs.onOptionsItemSelected(new RoboMenuItem(R.id.settings_about));
        Intent about = shadowOf(tabs).getNextStartedActivity();
        About screen = Robolectric.buildActivity(About.class, about).setup().get();
        assertEquals("ES Radio 1.0", ((TextView) screen.findViewById(R.id.about_text)).getText().toString());

        tabs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to exit?", shadowOf(ask).getMessage().toString());
        // Back only asks; the activity keeps running until the positive button is pressed.
        assertFalse(tabs.isFinishing());
        clickYes();
        assertTrue(tabs.isFinishing());
    }
}
