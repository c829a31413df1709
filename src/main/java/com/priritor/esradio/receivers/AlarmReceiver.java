/*
 * Starts PlayRadio when the alarm broadcast arrives, marking the launch as an alarm with a boolean
 * extra.
 */
package com.priritor.esradio.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.priritor.esradio.activities.PlayRadio;

/** The wake-up alarm: opens the player on ESRadios' alarm station. */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent player = new Intent(context, PlayRadio.class);
        player.putExtra("com.example.alarm", true);
        // A receiver's context is not an activity, so a new task is needed to start one.
        player.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(player);
    }
}
