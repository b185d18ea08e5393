/*
 * Event object that carries one message string, stored unchanged by the constructor.
 */
package com.bradavan.jingshuiqiszs.event;

public class NewMessageEvent {
    public String message;

    public NewMessageEvent(String message) {
        this.message = message;
    }
}
