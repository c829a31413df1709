/*
 * Refreshes ChatView after a comment save completes.
 */
package com.priritor.esradio.activities;

import com.parse.SaveCallback;

/**
 * Once a comment is saved, loads what is new.
 */
class CommentSaveCallback extends SaveCallback {
    private final ChatView chat;

    CommentSaveCallback(ChatView chat) {
        this.chat = chat;
    }

    @Override
    public void done(Exception e) {
        // Runs whether or not e is set, so a failed save still triggers a reload.
        chat.reloadMessages(false);
    }
}
