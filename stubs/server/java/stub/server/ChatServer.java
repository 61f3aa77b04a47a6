/*
 * Stand-in for the app's chat server (ws://chat.live.example:5212), part of LiveStubServer: rooms
 * by room_id; login, say, present and over are answered to every member of the room as
 * {"status":"1","result":"<json string>"}.
 */
package stub.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

class ChatServer extends WebSocketServer {

    /** A room's members and its present runs. */
    static class Room {
        final Set<WebSocket> members = new LinkedHashSet<>();
        String runKey;
        String runMark;
        int runNum;
        /** The slot the room used last; a new run takes the other one. */
        String lastMark = "down";
    }

    private final LiveStubServer server;
    private final Map<String, Room> rooms = new HashMap<>();
    final CountDownLatch started = new CountDownLatch(1);

    ChatServer(LiveStubServer server) {
        super(new InetSocketAddress(LiveStubServer.HOST, 5212));
        this.server = server;
        setReuseAddr(true);
    }

    synchronized int online(String roomId) {
        Room room = rooms.get(roomId);
        return room == null ? 0 : room.members.size();
    }

    @Override
    public synchronized void onMessage(WebSocket conn, String message) {
        JsonObject param = JsonParser.parseString(message).getAsJsonObject();
        String type = param.get("type").getAsString();
        Room room = rooms.computeIfAbsent(param.get("room_id").getAsString(), id -> new Room());
        JsonObject result = new JsonObject();
        result.addProperty("type", type);
        switch (type) {
            case "login":
                room.members.add(conn);
                conn.setAttachment(room);
                result.addProperty("online", String.valueOf(room.members.size()));
                break;
            case "say":
                result.addProperty("username", server.nickname(text(param, "presenter_uid")));
                result.addProperty("content", text(param, "content"));
                break;
            case "present": {
                String uid = text(param, "uid");
                String runKey = uid + "/" + text(param, "gid");
                if (runKey.equals(room.runKey)) {
                    room.runNum++;
                } else {
                    room.runKey = runKey;
                    room.runNum = 1;
                    room.runMark = "up".equals(room.lastMark) ? "down" : "up";
                }
                room.lastMark = room.runMark;
                result.addProperty("uid", uid);
                result.addProperty("name", server.nickname(uid));
                result.addProperty("present_name", text(param, "present_name"));
                result.addProperty("img_url", text(param, "img_url"));
                result.addProperty("num", String.valueOf(room.runNum));
                result.addProperty("mark", room.runMark);
                break;
            }
            case "over":
                break;
            default:
                return;
        }
        String answer = LiveStubServer.ok(new JsonPrimitive(result.toString())).toString();
        for (WebSocket member : room.members) {
            member.send(answer);
        }
    }

    private static String text(JsonObject param, String name) {
        return param.has(name) ? param.get(name).getAsString() : "";
    }

    @Override
    public synchronized void onClose(WebSocket conn, int code, String reason, boolean remote) {
        Room room = conn.getAttachment();
        if (room != null) {
            room.members.remove(conn);
        }
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }

    @Override
    public void onStart() {
        started.countDown();
    }
}
