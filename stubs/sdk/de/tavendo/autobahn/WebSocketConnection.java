/*
 * Stand-in for the autobahn Android WebSocket client (not served by any registry): a small client
 * that hands on to OkHttp's WebSocket and calls its handler back on the main thread.
 */
package de.tavendo.autobahn;

import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class WebSocketConnection {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private WebSocket mWebSocket;

    public void connect(String wsUri, final WebSocketConnectionHandler handler) throws WebSocketException {
        Request request;
        try {
            request = new Request.Builder().url(wsUri).build();
        } catch (IllegalArgumentException e) {
            throw new WebSocketException("bad uri " + wsUri, e);
        }
        mWebSocket = new OkHttpClient().newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, okhttp3.Response response) {
                mMainHandler.post(handler::onOpen);
            }

            @Override
            public void onMessage(WebSocket webSocket, final String text) {
                mMainHandler.post(() -> handler.onTextMessage(text));
            }

            @Override
            public void onClosed(WebSocket webSocket, final int code, final String reason) {
                mMainHandler.post(() -> handler.onClose(code, reason));
            }

            // Failures reach onClose as WebSocket code 1006 and clean closes carry the peer's
            // code, where autobahn passes its own small codes such as CLOSE_CANNOT_CONNECT or
            // CLOSE_CONNECTION_LOST.
            @Override
            public void onFailure(WebSocket webSocket, final Throwable t, okhttp3.Response response) {
                mMainHandler.post(() -> handler.onClose(1006, String.valueOf(t)));
            }
        });
    }

    public void sendTextMessage(String payload) {
        mWebSocket.send(payload);
    }

    public void disconnect() {
        if (mWebSocket != null) {
            mWebSocket.close(1000, null);
        }
    }
}
