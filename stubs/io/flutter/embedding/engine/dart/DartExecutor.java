// Stand-in for the Flutter embedding: the engine's messenger. The Dart side is played by a driver
// that sets itself with setDartSide and sends its calls through dispatch.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import java.util.HashMap;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
    private static DartSide dartSide;
    private final Map<String, BinaryMessageHandler> handlers = new HashMap<>();

    /** Sets who receives what the platform side sends; null drops it. */
    public static void setDartSide(DartSide side) {
        dartSide = side;
    }

    @Override
    public void send(String channel, Object message, BinaryReply callback) {
        BinaryReply reply = callback == null ? r -> { } : callback;
        DartSide side = dartSide;
        if (side == null) {
            reply.reply(null);
        } else {
            side.onMessage(channel, message, reply);
        }
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** A message from the Dart side; a channel with no handler replies null, as for a missing plugin. */
    public void dispatch(String channel, Object message, BinaryReply reply) {
        BinaryMessageHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.reply(null);
        } else {
            handler.onMessage(message, reply);
        }
    }

    public interface DartSide {
        void onMessage(String channel, Object message, BinaryReply reply);
    }
}
