/*
 * Stand-in for the autobahn Android WebSocket client (not served by any registry): the
 * exception connect() declares.
 */
package de.tavendo.autobahn;

public class WebSocketException extends Exception {
    public WebSocketException(String message, Throwable cause) {
        super(message, cause);
    }
}
