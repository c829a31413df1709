/*
 * Handles a Parse query result for ChatView. Each found object becomes a ChatMessage built from
 * its username, radioName and message fields and its creation time.
 */
package com.priritor.esradio.activities;

import com.priritor.esradio.c.ChatMessage;
import com.parse.FindCallback;
import com.parse.ParseObject;

import java.util.List;

/**
 * Turns the found chat_comments into ChatMessages in ChatView.messages, then reports -1; an error
 * reports 0.
 */
class MessagesFindCallback extends FindCallback {
    private final ChatView chat;

    MessagesFindCallback(ChatView chat) {
        this.chat = chat;
    }

    @Override
    public void done(List<ParseObject> objects, Exception e) {
        // On error nothing is added, so messages keeps what it held before.
        if (e != null) {
            chat.onTaskResult(0, 0);
            return;
        }
        for (int i = 0; i < objects.size(); i++) {
            ParseObject comment = objects.get(i);
            ChatMessage message = new ChatMessage();
            message.username = comment.getString("username");
            message.radioName = comment.getString("radioName");
            message.text = comment.getString("message");
            message.timestamp = comment.getCreatedAt().getTime();
            // Appended in query order; nothing here clears messages, so earlier entries stay ahead
            // of these.
            chat.messages.add(message);
        }
        chat.onTaskResult(0, -1);
    }
}
