/*
 * Stand-in for the autobahn Android WebSocket client (not served by any registry): the callbacks,
 * each empty until overridden, called on the main thread.
 */
package de.tavendo.autobahn;

public class WebSocketConnectionHandler {
    public void onOpen() {
    }

    public void onTextMessage(String payload) {
    }

    public void onClose(int code, String reason) {
    }
}
