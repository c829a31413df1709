/*
 * Polls ChatView from a Timer while keeping the reload on the UI thread.
 */
package com.priritor.esradio.activities;

import android.os.Looper;

import java.util.TimerTask;

/**
 * The chat's 10 s poll. The timer runs it on its thread, where it reposts itself to the UI thread.
 */
class ReloadTimerTask extends TimerTask {
    private final ChatView chat;

    ReloadTimerTask(ChatView chat) {
        this.chat = chat;
    }

    @Override
    public void run() {
        // The first pass on the timer thread takes the else branch and posts this same object;
        // that second pass runs on the main looper and reloads.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            chat.reloadMessages(false);
        } else {
            chat.runOnUiThread(this);
        }
    }
}
