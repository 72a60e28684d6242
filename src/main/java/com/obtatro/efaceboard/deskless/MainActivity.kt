/*
 * Attaches the app's native plugins to the Flutter engine that FlutterActivity creates. Plugins
 * built for the current embedding API are added straight to the engine's plugin registry, while
 * older v1 plugins each get a registrar from a ShimPluginRegistry wrapped around the same engine.
 */
package com.obtatro.efaceboard.deskless

import app.rtc.TrtcFlutterPlugin
import com.calsario.statistics_plugin.StatisticsPlugin
import com.obtatro.commoncomponent.CommonComponentPlugin
import com.obtatro.flutter_agora_engine.FlutterAgoraEnginePlugin
import com.obtatro.flutter_aliplayer.FlutterAliplayerPlugin
import fenlaren.FenlaRenPlugin
import flutter.whiteboard.WhiteBoardPlugin
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.plugins.shim.ShimPluginRegistry
import oss.OssPlugin
import pelnonor.ReceivePelnoNor
import push.FlutterPushPlugin

/** The Flutter screen; its engine gets every plugin of the app. */
class MainActivity : FlutterActivity() {
    /**
     * FlutterActivity calls this with its engine during setup, so every plugin added here can open
     * its channels on that engine.
     */
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        flutterEngine.plugins.add(FlutterPushPlugin())
        flutterEngine.plugins.add(OssPlugin())
        flutterEngine.plugins.add(FenlaRenPlugin())
        flutterEngine.plugins.add(TrtcFlutterPlugin())
        flutterEngine.plugins.add(WhiteBoardPlugin())
        flutterEngine.plugins.add(ReceivePelnoNor())

        // Plugins of the v1 API register through a registrar each.
        val shim = ShimPluginRegistry(flutterEngine)
        // Each registrar is requested under the plugin's fully qualified class name, which gives
        // every v1 plugin its own key.
        FoundationPlugin.registerWith(shim.registrarFor("com.obtatro.efaceboard.deskless.FoundationPlugin"))
        CommonComponentPlugin.registerWith(shim.registrarFor("com.obtatro.commoncomponent.CommonComponentPlugin"))
        StatisticsPlugin.registerWith(shim.registrarFor("com.calsario.statistics_plugin.StatisticsPlugin"))
        FlutterAliplayerPlugin.registerWith(shim.registrarFor("com.obtatro.flutter_aliplayer.FlutterAliplayerPlugin"))
        FlutterAgoraEnginePlugin.registerWith(shim.registrarFor("com.obtatro.flutter_agora_engine.FlutterAgoraEnginePlugin"))
    }
}
