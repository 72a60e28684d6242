// Stand-in for the engine calls of libwhiteboard-sdk (the whiteboard's native engine: board model,
// room and websocket protocol), which can't be had. It works from its inputs and answers through
// the NativeListener that registers with it:
// - login connects (onConnected) once a websocket URL is set, else fails with NO_URL; logout
//   disconnects with LOGGED_OUT; joinRoom/leaveRoom keep and drop the room (leaving clears the board);
// - sendWebSocket comes back as a MESSAGE to the room, sendPing as a PONG with its sequence number;
// - pushCommand applies a command to the board: "upload"/"download" go to the listener's file
//   transfer and their outcome is kept; a command whose params name an image "url" raises
//   onGenerateBuffer and keeps the image Dart returns; any other raises onWhiteBoardEvent and
//   keeps Dart's answer;
// - getData "room" answers the room, "board" the board (elements, strokes, transfers, renderer).
package com.obtatro.sdk.whiteboard.core;

import android.util.Log;
import com.obtatro.sdk.whiteboard.listener.OnJavaCallback;
import com.obtatro.sdk.whiteboard.listener.OnJavaProgress;
import java.nio.charset.StandardCharsets;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeInterface {
    public static final int LOGGED_OUT = 0;
    public static final int NO_URL = 1;
    public static final int PONG = 0;
    public static final int MESSAGE = 1;
    private static final String TAG = "WhiteBoardEngine";

    private static final JSONArray elements = new JSONArray();
    private static final JSONObject transfers = new JSONObject();
    private static int strokes;
    private static int pings;
    private static NativeListener listener;
    private static boolean debug;
    private static boolean skia;
    private static boolean connected;
    private static String url;
    private static String room;

    public void nativeSetListener(NativeListener nativeListener) {
        listener = nativeListener;
    }

    public void nativeInit(boolean debugging) {
        debug = debugging;
    }

    public void nativeUseSkia(boolean enable) {
        skia = enable;
    }

    public void nativeSetWebSocketUrl(String webSocketUrl) {
        url = webSocketUrl;
    }

    public void nativeLogin() {
        if (url == null || url.isEmpty()) {
            listener.onDisconnected(NO_URL);
            return;
        }
        connected = true;
        listener.onConnected();
    }

    public void nativeLogout() {
        if (connected) {
            connected = false;
            listener.onDisconnected(LOGGED_OUT);
        }
    }

    public void nativeJoinRoom(byte[] data) {
        room = new String(data, StandardCharsets.UTF_8);
    }

    public void nativeLeaveRoom() {
        synchronized (NativeInterface.class) {
            room = null;
            strokes = 0;
            while (elements.length() > 0) {
                elements.remove(0);
            }
        }
    }

    public void nativeSendWebSocket(String command, byte[] data) {
        if (!connected) {
            Log.w(TAG, "not connected, " + command + " dropped");
            return;
        }
        JSONObject message = new JSONObject();
        try {
            message.put("command", command).put("data", new String(data, StandardCharsets.UTF_8)).put("room", room);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        listener.onReceiveWebSocket(MESSAGE, 0, message.toString());
    }

    public void nativeSendPing() {
        if (connected) {
            listener.onReceiveWebSocket(PONG, ++pings, "pong");
        }
    }

    public void nativeSendCommand(String command, byte[] data) {
        String params = new String(data, StandardCharsets.UTF_8);
        if (debug) {
            Log.d(TAG, "command " + command + " " + params);
        }
        if (command.equals("upload") || command.equals("download")) {
            transfer(command, params);
            return;
        }
        JSONObject element = new JSONObject();
        JSONObject json = null;
        try {
            element.put("command", command).put("params", params);
            json = new JSONObject(params);
        } catch (JSONException e) {
            // params that are no JSON object are kept as text
        }
        synchronized (NativeInterface.class) {
            elements.put(element);
        }
        if (json != null && json.has("url")) {
            String imageUrl = json.optString("url");
            String extension = json.optString("extension", imageUrl.substring(imageUrl.lastIndexOf('.') + 1));
            listener.onGenerateBuffer(imageUrl, extension, (width, height, buffer) ->
                    keep(element, "image", buffer == null ? null : width + "x" + height + ", " + buffer.length + " bytes"));
        } else {
            listener.onWhiteBoardEvent(command, params, new OnJavaCallback() {
                @Override
                public void call(boolean result, String answer) {
                    keep(element, "result", result);
                    keep(element, "answer", answer);
                }
            });
        }
    }

    private static void transfer(String command, String params) {
        String objectName = "";
        try {
            objectName = new JSONObject(params).optString("objectName");
        } catch (JSONException e) {
            // no JSON object: the listener's transfer fails, kept under the command alone
        }
        String name = command + " " + objectName;
        keep(transfers, name, "started");
        OnJavaCallback done = new OnJavaCallback() {
            @Override
            public void call(boolean result, String data) {
                keep(transfers, name, result ? "done" : "failed");
                Log.i(TAG, name + (result ? " done" : " failed"));
            }
        };
        OnJavaProgress progress = new OnJavaProgress() {
            @Override
            public void refresh(long currentSize, long totalSize) {
                keep(transfers, name, currentSize + "/" + totalSize);
            }

            @Override
            public void finish() {
            }
        };
        if (command.equals("upload")) {
            listener.upload(params, done, progress);
        } else {
            listener.download(params, done, progress);
        }
    }

    private static void keep(JSONObject into, String key, Object value) {
        synchronized (NativeInterface.class) {
            try {
                into.put(key, value);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static synchronized void strokeEnded() {
        strokes++;
    }

    public byte[] nativeGetData(String command, byte[] data) {
        String answer = "";
        synchronized (NativeInterface.class) {
            try {
                if (command.equals("room")) {
                    answer = room == null ? "" : room;
                } else if (command.equals("board")) {
                    answer = new JSONObject().put("elements", elements).put("strokes", strokes)
                            .put("transfers", transfers).put("renderer", skia ? "skia" : "gl").toString();
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return answer.getBytes(StandardCharsets.UTF_8);
    }
}
