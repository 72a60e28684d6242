// Stand-in for the Flutter embedding: messages travel as objects here, so a codec only names the format.
package io.flutter.plugin.common;

/** The format of a channel's messages. */
public interface MessageCodec<T> {
}
