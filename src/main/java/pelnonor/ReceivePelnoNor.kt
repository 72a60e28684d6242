/*
 * Flutter plugin that turns view and share intents into local file paths and sends them to Dart as
 * "receiveShareFile" on the "receive_share_plugin" channel. onAttachedToEngine must run first
 * because it sets channel and context. The launch intent is handled once the activity window has
 * been laid out. Later intents arrive through onNewIntent. handleIntent gathers the URIs into
 * pendingUris, and sendSharedFiles copies each one through ContentUriResolver and then clears that
 * list.
 */
package pelnonor

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.core.view.ViewCompat
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry

class ReceivePelnoNor : FlutterPlugin, ActivityAware,
    PluginRegistry.NewIntentListener {

    private lateinit var channel: MethodChannel
    private lateinit var context: Context
    private var activityBinding: ActivityPluginBinding? = null
    /**
     * Entries may be null because the intent data or the EXTRA_STREAM extra can be absent.
     */
    private var pendingUris:List<Uri?>? = null

    private fun handleIntent(intent: Intent?) {
        intent ?: return
        val uris = when (intent.action) {
            Intent.ACTION_VIEW -> arrayListOf(intent.data)

            Intent.ACTION_SEND -> arrayListOf(
                @Suppress("DEPRECATION")
                intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
            )

            Intent.ACTION_SEND_MULTIPLE -> intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)

            else -> null
        }


        // Repeated URIs are merged, so [a, a, b] becomes [a, b]; an unknown action leaves null.
        pendingUris = uris?.distinct()
        sendSharedFiles()
    }

    private fun sendSharedFiles() {
        val uris = pendingUris?:return
        if (uris.isEmpty()) return
        // Each file is copied synchronously in this call. Null, own-app or unreadable URIs are
        // dropped, so paths can be shorter than uris.
        val paths = uris.mapNotNull { it?.let { uri -> ContentUriResolver.resolveFilePath(context, uri) } }
        // Dart gets no call when no URI resolved to a path.
        if (paths.isNotEmpty()) {
            channel.invokeMethod("receiveShareFile", paths)
        }
        // The list is cleared even when nothing resolved, so the same URIs are not retried.
        pendingUris = null
    }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(binding.binaryMessenger, "receive_share_plugin")
        context = binding.applicationContext
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {

    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activityBinding = binding.also { it.addOnNewIntentListener(this) }
        val rootView = binding.activity.window.decorView
        // The launch intent is handled once the window has been laid out
        if (ViewCompat.isLaidOut(rootView) && !rootView.isLayoutRequested) {
            handleIntent(binding.activity.intent)
        }else{
            rootView.addOnLayoutChangeListener(object :View.OnLayoutChangeListener{
                override fun onLayoutChange(
                    view: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // Removed before handling so that the launch intent is handled once, not on
                    // every later layout.
                    view.removeOnLayoutChangeListener(this)
                    handleIntent(binding.activity.intent)
                }

            })
        }
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        // Only the listener is registered again; the launch intent is not handled again after a
        // configuration change.
        activityBinding = binding.also { it.addOnNewIntentListener(this) }
    }

    override fun onDetachedFromActivityForConfigChanges() {
        onDetachedFromActivity()
    }

    override fun onDetachedFromActivity() {
        activityBinding?.removeOnNewIntentListener(this)
        activityBinding = null
    }

    override fun onNewIntent(intent: Intent): Boolean {
        handleIntent(intent)
        // Returning false leaves the intent open to other new-intent listeners.
        return false
    }


}
