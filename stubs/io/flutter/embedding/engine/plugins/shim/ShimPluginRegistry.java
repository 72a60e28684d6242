// Stand-in for the Flutter embedding: registers v1 plugins (registerWith(Registrar)) on a v2 engine.
package io.flutter.embedding.engine.plugins.shim;

import android.app.Activity;
import android.content.Context;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.platform.PlatformViewRegistry;
import io.flutter.view.TextureRegistry;
import java.util.ArrayList;
import java.util.List;

public class ShimPluginRegistry {
    private final FlutterEngine flutterEngine;

    public ShimPluginRegistry(FlutterEngine flutterEngine) {
        this.flutterEngine = flutterEngine;
    }

    /**
     * The key is ignored here, so a key can be used any number of times; Flutter's shim throws
     * IllegalStateException when a plugin key is already in use.
     */
    public PluginRegistry.Registrar registrarFor(String pluginKey) {
        ShimRegistrar registrar = new ShimRegistrar();
        flutterEngine.getPlugins().add(registrar);
        return registrar;
    }

    private static class ShimRegistrar implements PluginRegistry.Registrar, FlutterPlugin, ActivityAware {
        private final List<PluginRegistry.ActivityResultListener> resultListeners = new ArrayList<>();
        private FlutterPluginBinding pluginBinding;
        private ActivityPluginBinding activityBinding;

        @Override
        public Activity activity() {
            return activityBinding == null ? null : activityBinding.getActivity();
        }

        @Override
        public Context context() {
            // This throws NullPointerException while no engine binding is set, where Flutter's
            // registrar returns null.
            return pluginBinding.getApplicationContext();
        }

        @Override
        public Context activeContext() {
            return activityBinding == null ? context() : activity();
        }

        @Override
        public BinaryMessenger messenger() {
            return pluginBinding.getBinaryMessenger();
        }

        @Override
        public TextureRegistry textures() {
            return pluginBinding.getTextureRegistry();
        }

        @Override
        public PlatformViewRegistry platformViewRegistry() {
            return pluginBinding.getPlatformViewRegistry();
        }

        @Override
        public PluginRegistry.Registrar addActivityResultListener(PluginRegistry.ActivityResultListener listener) {
            resultListeners.add(listener);
            if (activityBinding != null) {
                activityBinding.addActivityResultListener(listener);
            }
            return this;
        }

        @Override
        public void onAttachedToEngine(FlutterPluginBinding binding) {
            pluginBinding = binding;
        }

        @Override
        public void onDetachedFromEngine(FlutterPluginBinding binding) {
            pluginBinding = null;
        }

        @Override
        public void onAttachedToActivity(ActivityPluginBinding binding) {
            activityBinding = binding;
            for (PluginRegistry.ActivityResultListener listener : resultListeners) {
                binding.addActivityResultListener(listener);
            }
        }

        @Override
        public void onDetachedFromActivityForConfigChanges() {
            activityBinding = null;
        }

        @Override
        public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
            onAttachedToActivity(binding);
        }

        @Override
        public void onDetachedFromActivity() {
            activityBinding = null;
        }
    }
}
