/*
 * Robolectric tests that drive PlayRadio, and the chat and download screens it opens, against
 * TestSupport's local HTTP server and the shadow MediaPlayer. Most tests start from playing(),
 * which serves a stream, marks it playable, opens the player on a station named "Test" and idles
 * the main looper so preparation finishes. unprepared() instead leaves the player stuck before it
 * is prepared. Checks read back what Robolectric records: the latest toast, the latest alert
 * dialog, started intents, scheduled alarms and notification 1.
 */
package com.priritor.esradio;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.content.pm.ResolveInfo;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.priritor.esradio.activities.ChatView;
import com.priritor.esradio.activities.DownloadSong;
import com.priritor.esradio.activities.PlayRadio;
import com.priritor.esradio.util.MediaStreamer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.TimerTask;

import static com.priritor.esradio.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private static final String STREAM = "http://radio.example/live.mp3";

    private PlayRadio playing() throws Exception {
        serve("/live.mp3", "audio");
        playable(STREAM);
        PlayRadio radio = play(STREAM);
        // Idling lets the shadow player's prepare, which has zero delay, complete before the test
        // acts on the player.
        shadowOf(Looper.getMainLooper()).idle();
        return radio;
    }

    /** A player whose MediaPlayer never gets prepared. */
    private PlayRadio unprepared() throws Exception {
        serve("/live.mp3", "audio");
        // The ?slow suffix makes a data source separate from STREAM's, so this media info cannot
        // clash with what playable(STREAM) registered. The server still answers on /live.mp3
        // because the query is not part of the path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM + "?slow"), new ShadowMediaPlayer.MediaInfo(1000, -1));
        return play(STREAM + "?slow");
    }

    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert dialog has been recorded, so a missing dialog fails the assertion
        // instead of throwing.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void sleepTimerStopsPlaybackAndClosesThePlayer() throws Exception {
        PlayRadio radio = playing();
        radio.onOptionsItemSelected(new RoboMenuItem(R.id.sleep_mode));
        Calendar now = Calendar.getInstance();
        // Picking the current hour and minute puts the stop almost a day ahead. Whether the toast
        // reads 23 h 59 or 24 h 0 depends on the seconds at run time, so the pattern accepts both.
        radio.onTimeSet(null, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().matches("The radio will stop in (23 h 59|24 h 0) min"));
        // What the timer runs at the chosen time.
        Field task = PlayRadio.class.getDeclaredField("sleepTask");
        // Running the stored task directly takes the place of waiting a day. The private field is
        // looked up by name, so renaming it makes getDeclaredField throw NoSuchFieldException.
        task.setAccessible(true);
        ((TimerTask) task.get(radio)).run();
        // The test calls run() on its own thread rather than the timer's, so idling runs whatever
        // the task posted to the main looper before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(radio.isFinishing());
    }

    @Test
    public void chatShowsRecentCommentsPostsAndRefreshes() throws Exception {
        PlayRadio radio = playing();
        radio.findViewById(R.id.chat_button).performClick();
        Intent open = shadowOf(radio).getNextStartedActivity();
        ChatView chat = Robolectric.buildActivity(ChatView.class, open).setup().get();
        final ViewGroup list = (ViewGroup) chat.findViewById(R.id.chat_view);
        // Messages arrive through the main looper after loading elsewhere, so the test polls until
        // the loading view has been taken out of the layout.
        waitUntil(() -> chat.findViewById(R.id.loading_messages) == null);

        ((EditText) chat.findViewById(R.id.username)).setText("Ana");
        chat.findViewById(R.id.share_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getChildCount());
        ((EditText) chat.findViewById(R.id.message)).setText("Hola");
        chat.findViewById(R.id.share_button).performClick();
        waitUntil(() -> list.getChildCount() == 1);
        // The user line joins the typed name and the station name, which play() set to "Test".
        assertEquals("Ana @ Test", ((TextView) list.findViewById(R.id.user)).getText().toString());
        assertEquals("Hola", ((TextView) list.findViewById(R.id.message)).getText().toString());

        chat.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        waitUntil(() -> chat.findViewById(R.id.loading_messages) == null);
        assertEquals(1, list.getChildCount());

        // A comment saved while a poll is on its way comes with the next poll.
        chat.reloadMessages(false);
        ((EditText) chat.findViewById(R.id.message)).setText("Adios");
        chat.findViewById(R.id.share_button).performClick();
        waitUntil(() -> list.getChildCount() == 2);
        chat.finish();
    }

    @Test
    public void downloadSongSearchesElseOpensTheDownloadLink() throws Exception {
        PlayRadio radio = playing();
        radio.findViewById(R.id.download_song).performClick();
        Intent open = shadowOf(radio).getNextStartedActivity();
        DownloadSong song = Robolectric.buildActivity(DownloadSong.class, open).setup().get();
        ((EditText) song.findViewById(R.id.song_title)).setText("Cancion");
        song.findViewById(R.id.download_button).performClick();
        Intent search = shadowOf(song).getNextStartedActivity();
        assertEquals("android.intent.action.SONG_SEARCH", search.getAction());
        assertEquals("Cancion", search.getStringExtra("songtagtitle"));

        // No app takes the search: the download link opens instead.
        shadowOf(song.getApplication()).checkActivities(true);
        // checkActivities(true), set just above, makes startActivity throw
        // ActivityNotFoundException for intents that nothing resolves, which is the case the
        // fallback handles.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://fildo.es/downloads/downloaderF435.apk"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only this exact VIEW intent resolves, so the rebuilt screen's fallback must start this
        // link.
        shadowOf(song.getPackageManager()).addResolveInfoForIntent(view, browser);
        song = Robolectric.buildActivity(DownloadSong.class, open).setup().get();
        song.findViewById(R.id.download_button).performClick();
        assertEquals(view.getData(), shadowOf(song).getNextStartedActivity().getData());
    }

    @Test
    public void failingStationToastsAndMailsAReportWithDeviceInfo() throws Exception {
        // No page is registered for missing.pls, so fetching the playlist fails and the player
        // reports the error.
        PlayRadio radio = play("http://radio.example/missing.pls");
        // The report is started as an activity once the failure comes back, so the test waits for
        // it before reading the toast.
        waitUntil(() -> shadowOf(radio).peekNextStartedActivity() != null);
        assertEquals("The station can't be opened", ShadowToast.getTextOfLatestToast());
        Intent chooser = shadowOf(radio).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Station Error: Test", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("App version: 1.0\nModel: "));
    }

    @Test
    public void playerErrorsByExtraCode() throws Exception {
        PlayRadio radio = playing();
        radio.onError(null, 1, -11);
        assertEquals("The station did not answer in time", dialogMessage());
        radio = playing();
        radio.onError(null, 1, -4);
        assertEquals("This stream is not supported", dialogMessage());
        // Clearing toasts here makes the null check below see only what the unprepared player
        // shows.
        ShadowToast.reset();
        radio = unprepared();
        // On a player that never got prepared, this call leaves the connecting dialog as the
        // latest one and shows no toast.
        radio.onError(null, -38, 0);
        assertEquals("Connecting with the station…", dialogMessage()); // no error dialog
        assertNull(ShadowToast.getTextOfLatestToast());
        radio.onError(null, 1, 0);
        assertEquals("The station can't be opened", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mediaStreamerOfApiLevel3PlaysTheDownloadOrReportsTheFailure() throws Exception {
        final PlayRadio failing = unprepared();
        new MediaStreamer(failing).start("http://radio.example/nothing.mp3");
        waitUntil(() -> "The station can't be opened".equals(ShadowToast.getTextOfLatestToast()));

        final PlayRadio radio = unprepared();
        // 70000 NUL characters, which UTF-8 encodes as 70000 bytes of body.
        serve("/big.mp3", new String(new char[70000]));
        // The streamer plays the downloaded data from stream_data in the cache folder, so that
        // file path is what the shadow player must accept.
        playable(new File(radio.getCacheDir(), "stream_data").getAbsolutePath());
        new MediaStreamer(radio).start("http://radio.example/big.mp3");
        waitUntil(() -> playingNotice(radio) != null);
    }

    @Test
    public void callMutesTheMusicAndTheVolumeComesBackTenSecondsAfter() throws Exception {
        PlayRadio radio = playing();
        AudioManager audio = (AudioManager) radio.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        TelephonyManager phone = (TelephonyManager) radio.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // Ringing and then answering is the sequence that mutes music, and the check reads 0 right
        // after OFFHOOK.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The clock is read before the call ends, so a restore scheduled ten seconds after the end
        // triggers at or after before + 10000.
        long before = System.currentTimeMillis();
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        AlarmManager am = (AlarmManager) radio.getSystemService(Context.ALARM_SERVICE);
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        assertTrue(alarm.getTriggerAtMs() >= before + 10000);
        PendingIntent restore = alarm.operation;
        Intent intent = shadowOf(restore).getSavedIntent();
        // ShadowAlarmManager only records alarms, so the test hands the saved intent to the
        // receiver itself.
        new com.priritor.esradio.receivers.SetVolumeBackReceiver().onReceive(radio, intent);
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void unreachableStreamStopsWithConnectionLost() throws Exception {
        // The shadow player accepts this URL, but no gone.mp3 page is registered, so the stream
        // itself cannot be fetched.
        playable("http://radio.example/gone.mp3");
        PlayRadio radio = play("http://radio.example/gone.mp3");
        waitUntil(() -> "The connection to the station was lost".equals(dialogMessage()));
        clickYes();
        assertTrue(radio.isFinishing());
    }
}
