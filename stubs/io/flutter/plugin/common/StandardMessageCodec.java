// Stand-in for the Flutter embedding.
package io.flutter.plugin.common;

/** The default message format: plain values, lists and maps. */
public class StandardMessageCodec implements MessageCodec<Object> {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
