/*
 * Shared constants: one intent extra key and three action strings, each described below.
 */
package push

const val EXTRAS_KEY = "plugin_push_extras"

/**
 * 点击通知栏打开App后的action
 */
const val OPEN_NOTIFICATION_ACTION = "plugin_open_notification_action"

/**
 * 收到通知提示更新的action
 */
const val RECEIVE_NOTIFICATION_ACTION = "plugin_receive_notification_action"

/**
 * 收到消息提示更新的action
 */
const val RECEIVE_MESSAGE_ACTION = "plugin_receive_message_action"
