/*
 * Receives method calls from the Dart side on the "statistics_plugin" channel and turns each into
 * one StatisticsManager call. registerWith creates the channel and attaches a single handler
 * instance. onMethodCall then dispatches on the method name and unpacks the arguments. It replies
 * success with null once the manager call returns.
 */
package com.calsario.statistics_plugin

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry.Registrar

class StatisticsPlugin: MethodCallHandler {
  companion object {
    @JvmStatic
    fun registerWith(registrar: Registrar) {
      val channel = MethodChannel(registrar.messenger(), "statistics_plugin")
      channel.setMethodCallHandler(StatisticsPlugin())
    }
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    when (call.method) {
      "userRegister" -> {
        // A missing or null required argument makes !! throw a NullPointerException, so neither
        // the manager call nor result.success is reached.
        val userName = call.argument<String>("userName")!!
        StatisticsManager.userRegister(userName)
        result.success(null)
      }
      "userLogin" -> {
        val userName = call.argument<String>("userName")!!
        val userId = call.argument<String>("userId")!!
        StatisticsManager.userLogin(userName, userId)
        result.success(null)
      }
      "userLogout" -> {
        StatisticsManager.userLogout()
        result.success(null)
      }
      "sendPageData" -> {
        val pageName = call.argument<String>("pageName")!!
        // Optional arguments stay null when absent, and the manager then skips the matching
        // builder setter.
        val referPageName = call.argument<String?>("referPageName")
        val pageProperty = call.argument<Map<String, String>?>("pageProperty")
        val duration = call.argument<Number?>("duration")
        StatisticsManager.sendPageData(pageName, referPageName, pageProperty, duration)
        result.success(null)
      }
      "sendCustomHit" -> {
        val hitName = call.argument<String>("hitName")!!
        val eventPageName = call.argument<String?>("eventPageName")
        val hitProperty = call.argument<Map<String, String>?>("hitProperty")
        val duration = call.argument<Number?>("duration")
        StatisticsManager.sendCustomHit(hitName, eventPageName, hitProperty, duration)
        result.success(null)
      }
      else -> {
        // Any other method name is reported back to Dart as not implemented.
        result.notImplemented()
      }
    }
  }
}
