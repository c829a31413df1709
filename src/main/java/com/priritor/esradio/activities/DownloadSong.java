/*
 * Collects a song title and artist, filled in from the launching intent, and passes them to
 * whichever installed app answers a song-search intent. When no app handles that intent, the
 * screen opens a fixed download web address instead. Either way it closes after the download
 * button is pressed, and cancel closes it with RESULT_CANCELED.
 */
package com.priritor.esradio.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.priritor.esradio.R;

public class DownloadSong extends Activity implements View.OnClickListener {
    private EditText titleField, artistField;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.download_button: {
                String action = "android.intent.action.SONG_SEARCH";
                String title = titleField.getText().toString();
                String artist = artistField.getText().toString();
                Intent intent = new Intent(action);
                // The action, the category and the "songtagtitle" and "songtagartist" extra keys
                // must match what the receiving app declares; otherwise startActivity finds no
                // handler.
                intent.addCategory("loquequieras");
                intent.putExtra("songtagtitle", title);
                intent.putExtra("songtagartist", artist);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("http://fildo.es/downloads/downloaderF435.apk"));
                    startActivity(intent);
                }
                // This path sets no result before finishing, unlike the cancel path.
                finish();
                break;
            }
            case R.id.cancel_button:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_song);

        titleField = (EditText) findViewById(R.id.song_title);
        artistField = (EditText) findViewById(R.id.song_artist);

        Bundle extras = getIntent().getExtras();
        // Only the "artist" and "title" extras are read. A missing key gives null, which leaves
        // its field empty.
        if (extras != null) {
            String artist = extras.getString("artist");
            artistField.setText(artist);
            String title = extras.getString("title");
            titleField.setText(title);
        }

        findViewById(R.id.download_button).setOnClickListener(this);
        findViewById(R.id.cancel_button).setOnClickListener(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
