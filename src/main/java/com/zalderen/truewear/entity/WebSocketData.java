/*
 * Holds just the type of a push, which the receiver branches on.
 */
package com.zalderen.truewear.entity;

/**
 * A WebSocket push; messageType says what happened.
 */
public class WebSocketData {
    private int messageType;

    public int getMessageType() { return messageType; }
}
