/*
 * Bridges the Flutter "foundation_plugin" channel to the host activity, Bugly logging and Alibaba
 * cloud push. onMethodCall dispatches by name: "externalInfo" reads a query parameter from the
 * launch intent, "log" forwards to BuglyLog, and the register and unregister calls bind or unbind
 * the push account. Push binding reports its outcome asynchronously and only to logcat, while the
 * Flutter result is completed at once with null, so the Dart side never learns whether binding
 * succeeded.
 */
package com.obtatro.efaceboard.deskless

import android.app.Activity
import android.content.Intent
import android.util.Log
import com.alibaba.sdk.android.push.CommonCallback
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.tencent.bugly.Bugly
import com.tencent.bugly.crashreport.BuglyLog
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry.Registrar

class FoundationPlugin(private val activity: Activity) : MethodCallHandler {

  companion object {
    private const val TAG = "FoundationPlugin"
    @JvmStatic
    fun registerWith(registrar: Registrar) {
      val channel = MethodChannel(registrar.messenger(), "foundation_plugin")
      val plugin = FoundationPlugin(registrar.activity())
      channel.setMethodCallHandler(plugin)
    }
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    when(call.method) {
      "externalInfo" -> {
        val intent = activity.intent
        if (intent.action == Intent.ACTION_VIEW) {
          result.success(intent.data?.getQueryParameter("name"))
        } else {
          result.success(null)
        }
      }
      "log" -> {
        // Both arguments may be null if Flutter omits them; they are passed to BuglyLog as they
        // are.
        val tag = call.argument<String>("tag")
        val content = call.argument<String>("content")
        BuglyLog.v(tag, content)
        result.success(null)
      }
      "registerPushService" -> {
        val accountId = call.argument<String>("accountId")
        // The same account id tags Bugly crash reports and becomes the push binding, so both are
        // set from one call.
        Bugly.setUserId(activity.applicationContext, accountId)
        val pushService = PushServiceFactory.getCloudPushService()
        pushService.bindAccount(accountId, object : CommonCallback {
          override fun onSuccess(responseInfo: String?) {
            Log.d(TAG, "bindAccount success $responseInfo")
          }
          override fun onFailed(errorCode: String?, errorMessage: String?) {
            Log.d(TAG,"bindAccount failed errorCode:$errorCode errorMessage:$errorMessage")
          }
        })
        // Answered before bindAccount's callback can run, so success here only means the request
        // was issued.
        result.success(null)
      }
      "unregisterPushService" -> {
        val pushService = PushServiceFactory.getCloudPushService()
        // Unbinding takes no account id and acts on whatever account the push service currently
        // has bound.
        pushService.unbindAccount(object : CommonCallback{
          override fun onSuccess(responseInfo: String?) {
            Log.d(TAG, "unbindAccount success $responseInfo")
          }

          override fun onFailed(errorCode: String?, errorMessage: String?) {
            Log.d(TAG,"unbindAccount failed errorCode:$errorCode errorMessage:$errorMessage")
          }
        })
        result.success(null)
      }
      else -> result.notImplemented()
    }
  }
}
