/*
 * Plain holder filled by MessagesFindCallback from one Parse comment.
 */
package com.priritor.esradio.c;

/** One chat comment as ChatView shows it; timestamp in ms. */
public class ChatMessage {
    public String username, radioName, text;
    public long timestamp;
}
