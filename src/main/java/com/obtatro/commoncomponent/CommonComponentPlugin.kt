/*
 * Exposes three Android features to Flutter over the "common_component" method channel: the
 * keep-screen-on window flag, an estimate of the physical screen diagonal in inches, and the
 * external cache directory path. registerWith binds one plugin instance to the registrar's
 * activity, and onMethodCall dispatches on the method name, answering any other name with
 * notImplemented.
 */
package com.obtatro.commoncomponent

import android.app.Activity
import android.graphics.Point
import android.util.DisplayMetrics
import android.view.WindowManager
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry.Registrar
import kotlin.math.hypot

class CommonComponentPlugin(private val activity: Activity) : MethodCallHandler {
  companion object {
    @JvmStatic
    fun registerWith(registrar: Registrar) {
      val channel = MethodChannel(registrar.messenger(), "common_component")
      val plugin = CommonComponentPlugin(registrar.activity())
      channel.setMethodCallHandler(plugin)
    }
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    when(call.method) {
      "keepScreenOn" -> {
        // The "enable" argument is required; a missing or null value throws at the non-null
        // assertion instead of producing a channel error.
        val enable = call.argument<Boolean>("enable")!!
        if (enable) {
          activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
          activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        result.success(null)
      }
      "getScreenInch" -> {
        val realSize = Point()
        activity.windowManager.defaultDisplay.getRealSize(realSize)
        val dm = DisplayMetrics()
        activity.windowManager.defaultDisplay.getRealMetrics(dm)
        // Pixels divided by dots per inch gives inches per side, e.g. 1080 / 400 = 2.7 and 1920 /
        // 400 = 4.8, so hypot yields about 5.51 inches.
        val diagonalInches = hypot(
          (realSize.x / dm.xdpi).toDouble(), (realSize.y / dm.ydpi).toDouble()
        )
        result.success(diagonalInches.toFloat())
      }
      "getExternalCacheDir" -> {
        // Sends null when the activity reports no external cache directory.
        result.success(activity.externalCacheDir?.path)
      }
      else -> result.notImplemented()
    }
  }
}
