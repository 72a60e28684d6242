package com.obtatro.flutter_push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import io.flutter.plugin.common.MethodChannel
import push.EXTRAS_KEY
import push.OPEN_NOTIFICATION_ACTION
import push.RECEIVE_MESSAGE_ACTION
import push.RECEIVE_NOTIFICATION_ACTION

/**
 * Hands pushes to Dart: received notifications and messages arrive as broadcasts, an opened
 * notification as the intent that starts or reaches the activity. Each passes its extras.
 */
class OpenMessageReceiver(private val channel: MethodChannel) : BroadcastReceiver() {
    val actionFilter = IntentFilter().apply {
        addAction(RECEIVE_NOTIFICATION_ACTION)
        addAction(RECEIVE_MESSAGE_ACTION)
    }

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            RECEIVE_NOTIFICATION_ACTION -> channel.invokeMethod("onReceiveNotification", extras(intent))
            RECEIVE_MESSAGE_ACTION -> channel.invokeMethod("onReceiveMessage", extras(intent))
        }
    }

    /** Intents of any other action are ignored. */
    fun handleOpenNotification(intent: Intent?) {
        if (intent?.action == OPEN_NOTIFICATION_ACTION) {
            channel.invokeMethod("onOpenNotification", extras(intent))
        }
    }

    @Suppress("DEPRECATION")
    private fun extras(intent: Intent): Any? = intent.extras?.get(EXTRAS_KEY)
}
