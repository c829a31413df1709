/*
 * Sets the music stream to the volume carried in the broadcast.
 */
package com.priritor.esradio.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/** Restores the music volume (extra "musicVolume") after a phone call; see PlayRadio.scheduleVolumeRestore. */
public class SetVolumeBackReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Without the extra, the default 0 is used and the music stays muted; flag 0 shows no
        // volume UI.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, intent.getIntExtra("musicVolume", 0), 0);
    }
}
