/*
 * Shows a chat room for one radio station, built on the Parse "chat_comments" class. It loads
 * recent messages, lets the user post new ones and polls again every ten seconds. Every load goes
 * through reloadMessages, which empties the messages list, can reset the screen to a loading
 * placeholder, starts a query with a MessagesFindCallback and re-arms the timer. onTaskResult then
 * moves lastLoadTime forward and adds a view for each message in the list. The activity also
 * subscribes to push notifications on the station's id.
 */
package com.priritor.esradio.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.priritor.esradio.R;
import com.priritor.esradio.a.PlaylistListener;
import com.priritor.esradio.c.ChatMessage;
import com.priritor.esradio.util.DateUtils;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.parse.PushService;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;

public class ChatView extends android.support.v7.app.ActionBarActivity implements
        View.OnClickListener, PlaylistListener, DialogInterface.OnClickListener {
    /**
     * Start of the incremental poll window. It moves to the newest message's time after each
     * successful load.
     */
    long lastLoadTime;
    /**
     * Start of the full-history window, four hours before the screen was created. Unlike
     * lastLoadTime, it never moves.
     */
    private long fullLoadTime;
    private String radioId;

    private AsyncTask task;
    private String radioName;
    private Timer refreshTimer;
    private EditText usernameField, messageField;
    /**
     * Holds the latest batch; it is emptied at the start of every reload and drawn by
     * onTaskResult.
     */
    ArrayList messages; // <ChatMessage>
    Ringtone notificationSound;

    public ChatView() {
        messages = new ArrayList(); // <ChatMessage>
    }

    private void loadMessagesSince(long time) {
        ParseQuery query = ParseQuery.getQuery("chat_comments");
        // The comparison is strictly greater than, so a message stamped exactly at the window
        // start is not fetched again.
        query.whereGreaterThan("createdAt", DateUtils.toParseDate(time));
        query.findInBackground(new MessagesFindCallback(this));
    }

    private void addMessageView(ChatMessage message, ViewGroup view) {
        View item = getLayoutInflater().inflate(R.layout.message_item, null);
        // A null or empty username is shown as the localized anonymous label, still followed by
        // the radio name.
        if (message.username != null && message.username.length() > 0) {
            ((TextView) item.findViewById(R.id.user)).setText(String.format("%s @ %s", message.username, message.radioName));
        } else {
            ((TextView) item.findViewById(R.id.user)).setText(String.format("%s @ %s", getString(R.string.anonimous), message.radioName));
        }
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        String time = sdf.format(DateUtils.toDate(message.timestamp));
        ((TextView) item.findViewById(R.id.timestamp)).setText(time);
        ((TextView) item.findViewById(R.id.message)).setText(message.text);
        // Index 0 puts each new view at the top, so within one batch the last message in the list
        // appears first on screen.
        view.addView(item, 0);
    }

    // Polls for new messages again in 10 seconds
    private void scheduleRefresh() {
        // Cancelling the previous timer keeps at most one refresh pending, however often reloads
        // happen.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        refreshTimer = new Timer();
        Calendar when = Calendar.getInstance();
        when.setTimeInMillis(System.currentTimeMillis());

        when.add(Calendar.SECOND, 10);
        // The Timer runs the task on its own background thread, not on the UI thread.
        refreshTimer.schedule(new ReloadTimerTask(this), when.getTime());
    }

    private void clearMessageViews() {
        ViewGroup container = (ViewGroup) findViewById(R.id.chat_view);
        View item = container.findViewById(R.id.message_item);
        // findViewById returns only the first match, so the lookup repeats until no message item
        // is left.
        while (item != null) {
            container.removeView(item);
            item = container.findViewById(R.id.message_item);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Handles the positive button of the quit dialog; the negative button has no listener and
        // only dismisses the dialog.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.share_button:
                if (messageField.getText().toString().length() > 0) {
                    ParseObject comment = new ParseObject("chat_comments");
                    comment.put("radio", radioId);
                    comment.put("radioName", radioName);
                    comment.put("username", usernameField.getText().toString());
                    comment.put("message", messageField.getText().toString());
                    // The field is cleared right away, before the background save finishes, while
                    // the username stays for the next message.
                    comment.saveInBackground(new CommentSaveCallback(this));
                    messageField.getText().clear();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat);
        ((AdView) findViewById(R.id.ad)).loadAd(new AdRequest());
        Calendar cal = Calendar.getInstance();
        // Example: opened at 15:30, both windows start at 11:30 that day.
        cal.add(Calendar.HOUR_OF_DAY, -4);
        lastLoadTime = cal.getTimeInMillis();
        fullLoadTime = lastLoadTime;
        Bundle extras = getIntent().getExtras();
        // The activity needs extras here: without them getExtras() returns null and this line
        // throws.
        radioId = extras.getString("com.priritor.radio");
        radioName = extras.getString("com.priritor.radio_name");
        findViewById(R.id.share_button).setOnClickListener(this);
        usernameField = (EditText) findViewById(R.id.username);
        messageField = (EditText) findViewById(R.id.message);
        notificationSound = RingtoneManager.getRingtone(this, RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION));
        // The station id is used as the push channel, and notifications on it open TabView.
        PushService.subscribe(this, radioId, TabView.class);
        reloadMessages(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.chat_menu, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        if (task != null) {
            // Stopping the timer here keeps polls from running after the activity is gone.
            task.cancel(true);
        }
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Only the first event of a press opens the dialog; repeats from a held key fall
                // through to the default handling.
                if (event.getRepeatCount() == 0) {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.exit)
                            .setMessage(R.string.quit_chat)
                            .setPositiveButton(R.string.yes, this)
                            .setNegativeButton(R.string.no, null)
                            .show();
                    result = true;
                }
        }
        // Returning true consumes the press, so the activity stays open until the user confirms.
        return result || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh:
                reloadMessages(true);
                break;
        }
        return true;
    }

    @Override
    public void onTaskResult(int request, int result) {
        // Only -1 (RESULT_OK) is handled. Moving lastLoadTime to the newest message received, by
        // the server's clock, means the next poll asks only for newer messages.
        if (result == -1) {
            for (int i = 0; i < messages.size(); ++i) {
                // Example: with the window at 12:00 and messages stamped 12:03 and 12:07,
                // lastLoadTime becomes 12:07.
                lastLoadTime = Math.max(lastLoadTime, ((ChatMessage) messages.get(i)).timestamp);
            }
            ViewGroup container = (ViewGroup) findViewById(R.id.chat_view);
            View loading = findViewById(R.id.loading_messages);
            // Removes the placeholder added by reloadMessages(true); incremental loads add none.
            if (loading != null) {
                container.removeView(loading);
            }
            if (messages != null && messages.size() > 0) {
                // The notification sound plays once for each non-empty batch, not once per
                // message.
                if (notificationSound != null) {
                    notificationSound.play();
                }
                for (int i = 0; i < messages.size(); ++i) {
                    addMessageView((ChatMessage) messages.get(i), container);
                }
            }
        }
    }

    public void reloadMessages(boolean clear) {
        // Clearing first drops the previous batch, so onTaskResult does not draw it a second time.
        messages.clear();
        if (clear) {
            clearMessageViews();
            getLayoutInflater().inflate(R.layout.loading_messages, (ViewGroup) findViewById(R.id.chat_view));
        }
        // A full reload asks from fullLoadTime to rebuild the whole screen; an incremental one
        // asks only for messages after lastLoadTime.
        loadMessagesSince(clear ? fullLoadTime : lastLoadTime);
        // Every reload, manual or timed, moves the next poll ten seconds out.
        scheduleRefresh();
    }
}
