// Stand-in for the Flutter embedding: messages travel as objects between the plugins and the Dart-side driver.
package io.flutter.plugin.common;

/** Carries messages on named channels between the platform side and the Dart side. */
public interface BinaryMessenger {
    /** Sends a message to the Dart side; the callback, if any, gets Dart's reply. */
    void send(String channel, Object message, BinaryReply callback);

    /** Sets the platform-side handler of a channel; null removes it. */
    void setMessageHandler(String channel, BinaryMessageHandler handler);

    interface BinaryMessageHandler {
        void onMessage(Object message, BinaryReply reply);
    }

    interface BinaryReply {
        void reply(Object reply);
    }
}
