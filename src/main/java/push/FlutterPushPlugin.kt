/*
 * Bridges a Flutter method channel named flutter_push to the cloud push SDK and forwards
 * notification-open intents to an OpenMessageReceiver. Attaching to the engine creates the channel
 * and receiver and registers the receiver for broadcasts; detaching from the engine unregisters
 * it. Attaching to an activity subscribes this plugin to new intents and hands the launch intent
 * to the receiver once the decor view is laid out, while later intents arrive through onNewIntent.
 * Method calls either register the device and bind an account or unbind it, and they reply null at
 * once without waiting for the SDK callbacks.
 */
package push

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import androidx.core.view.ViewCompat
import com.alibaba.sdk.android.push.CommonCallback
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.obtatro.flutter_push.OpenMessageReceiver
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry

class FlutterPushPlugin() : ActivityAware, FlutterPlugin, MethodChannel.MethodCallHandler, PluginRegistry.NewIntentListener {
    /**
     * The lateinit fields are set in setupChannel, so onAttachedToEngine must run before any other
     * callback reads them.
     */
    private lateinit var channel: MethodChannel
    /**
     * Current activity binding, null between a detach and the next attach; kept so the new-intent
     * listener can be removed.
     */
    private var binding: ActivityPluginBinding? = null
    private lateinit var context: Context
    private lateinit var receiver: OpenMessageReceiver // 内部创建初始化

    companion object {
        private const val TAG = "FlutterPushPlugin"
    }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        setupChannel(binding.applicationContext, binding.binaryMessenger)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Undoes the registerReceiver in setupChannel; if setupChannel never ran, reading receiver
        // throws.
        binding.applicationContext.unregisterReceiver(receiver)
        channel.setMethodCallHandler(null)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        this.binding = binding
        // Subscribes so that intents delivered to an already running activity reach onNewIntent.
        binding.addOnNewIntentListener(this)
        val decorView = binding.activity.window.decorView
        // Handle the launch intent once the decor view has been laid out
        if (ViewCompat.isLaidOut(decorView) && !decorView.isLayoutRequested) {
            receiver.handleOpenNotification(binding.activity.intent)
        } else {
            decorView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View, left: Int, top: Int, right: Int, bottom: Int,
                    oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                ) {
                    // Removes itself first so the launch intent is handled only once, not again on
                    // every later layout pass.
                    view.removeOnLayoutChangeListener(this)
                    receiver.handleOpenNotification(binding.activity.intent)
                }
            })
        }
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        // Only re-subscribes, and the launch intent is not passed on again, so a config change
        // does not hand the same open to the receiver twice.
        this.binding = binding
        binding.addOnNewIntentListener(this)
    }

    override fun onDetachedFromActivityForConfigChanges() {
        // Safe call because binding may already be null from an earlier detach.
        binding?.removeOnNewIntentListener(this)
        binding = null
    }

    override fun onDetachedFromActivity() {
        // A full detach needs the same cleanup as a config-change detach.
        onDetachedFromActivityForConfigChanges()
    }

    override fun onNewIntent(intent: Intent): Boolean {
        receiver.handleOpenNotification(intent)
        // Returns false, so the intent is not marked as consumed and other listeners still see it.
        return false
    }

    private fun setupChannel(context: Context, messenger: BinaryMessenger) {
        // The Dart side must use this same channel name for calls to arrive here.
        channel = MethodChannel(messenger, "flutter_push")
        channel.setMethodCallHandler(this)
        // Built from the channel, so the receiver has to be created after it.
        receiver = OpenMessageReceiver(channel)
        this.context = context
        // Registers for the actions in receiver.actionFilter using the stored context, which
        // register also uses later.
        context.registerReceiver(receiver, receiver.actionFilter)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (call.method == "registerPushService") {
            val cloudPushService = PushServiceFactory.getCloudPushService()
            // Binds the device to the accountId argument, which is null if Dart omitted it;
            // results are only logged.
            fun bindAccount() {
                cloudPushService.bindAccount(
                    call.argument<String>("accountId"),
                    object : CommonCallback {
                        override fun onSuccess(responseInfo: String?) {
                            Log.d(TAG, "bindAccount success $responseInfo")
                        }

                        override fun onFailed(errorCode: String?, errorMessage: String?) {
                            Log.d(
                                TAG,
                                "bindAccount failed errorCode:$errorCode errorMessage:$errorMessage"
                            )
                        }
                    })
            }
            // Binding runs only inside this callback: after registration succeeds, or after it
            // fails with code PUSH_20110; any other failure skips it.
            cloudPushService.register(context, object : CommonCallback {
                override fun onSuccess(responseInfo: String?) {
                    Log.d(TAG, "register pushService success ${cloudPushService.deviceId}")
                    bindAccount()
                }

                override fun onFailed(code: String?, reason: String?) {
                    Log.d(TAG, "register pushService failed errorcode:$code errorMessage:$reason")
                    if (code == "PUSH_20110") {
                        bindAccount()
                    }
                }
            })
            // Replies before registration completes, so Dart sees success even if the SDK later
            // reports a failure.
            result.success(null)
        } else if (call.method == "unregisterPushService") {
            val cloudPushService = PushServiceFactory.getCloudPushService()
            cloudPushService.unbindAccount(object : CommonCallback {
                override fun onSuccess(responseInfo: String?) {
                    Log.d(TAG, "unbindAccount success $responseInfo")
                }

                override fun onFailed(errorCode: String?, errorMessage: String?) {
                    Log.d(
                        TAG,
                        "unbindAccount failed errorCode:$errorCode errorMessage:$errorMessage"
                    )
                }
            })
            // As with register, replies null immediately; an unbind failure only reaches the log.
            result.success(null)
        }
    }
}
