// Stand-in for the Flutter embedding; getFactory is the hook the Dart-side driver creates views through.
package io.flutter.plugin.platform;

import java.util.HashMap;
import java.util.Map;

/** The view factories, by view type. */
public class PlatformViewRegistry {
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();

    /** False when the view type already has a factory. */
    public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        return factories.putIfAbsent(viewTypeId, factory) == null;
    }

    public PlatformViewFactory getFactory(String viewTypeId) {
        return factories.get(viewTypeId);
    }
}
