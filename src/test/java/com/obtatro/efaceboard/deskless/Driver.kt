/*
 * Starts MainActivity lazily and dispatches each call straight to the engine's DartExecutor, then
 * runs the main looper until the reply comes. The hook given to DartExecutor.setDartSide catches
 * every message that the app sends towards Dart. It records the message in toDart and replies from
 * the table that answer steps fill. Every step ends with idle, which also prints new log lines.
 * The companion turns JSON into channel values and turns values back into text.
 */
package com.obtatro.efaceboard.deskless

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.MethodCall
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ContentProviderController
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.io.PrintStream
import java.io.Serializable

/**
 * Plays the Dart side: starts MainActivity, sends channel calls and prints every reply and every
 * call or event that reaches Dart. Its steps, a line each, are those of the README's Start.
 */
class Driver(private val out: PrintStream = System.out) {
    /**
     * Null until start runs; reading activity calls start(null) on first use.
     */
    private var controller: ActivityController<MainActivity>? = null
    /**
     * Replies for calls the app makes to Dart, keyed "channel method". A key with no entry gets a
     * null reply, meaning not implemented, while an answer of null replies success with null.
     */
    private val answers = HashMap<String, Any?>()
    /**
     * Counts the log entries already printed, so each entry is printed once.
     */
    private var logsShown = 0

    /** Every call and event that reached Dart, as "channel method args" or "channel event value". */
    val toDart = mutableListOf<String>()

    val activity: MainActivity
        get() = controller?.get() ?: start(null)

    init {
        // A MethodCall is an invocation from the app and gets a reply; any other message is
        // printed as an event and gets none.
        DartExecutor.setDartSide { channel, message, reply ->
            if (message is MethodCall) {
                show("<= $channel ${message.method} ${text(message.arguments)}")
                val key = "$channel ${message.method}"
                reply.reply(if (answers.containsKey(key)) listOf(answers[key]) else null)
            } else {
                show("<= $channel event ${text(message)}")
            }
        }
    }

    fun run(steps: List<String>) {
        for (line in steps.map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }) {
            step(line)
        }
    }

    fun step(line: String) {
        val words = line.split(Regex("\\s+"))
        // The JSON value that fills the rest of the line from word index on, or null
        fun rest(index: Int): Any? =
            line.split(Regex("\\s+"), index + 1).getOrNull(index)?.let { value(JSONArray("[$it]").get(0)) }
        // Word 1 onward names the channel, method, view type or id, depending on the step. For
        // example, the line call ch m {"a": 1} sends m on channel ch with the map {a=1}. The
        // intent step reads activity first so that an activity exists to receive the new intent.
        when (words[0]) {
            "launch" -> start(intent(rest(1)))
            "call" -> call(words[1], words[2], rest(3))
            "listen", "cancel" -> call(words[1], words[0], rest(2))
            "answer" -> answers["${words[1]} ${words[2]}"] = rest(3)
            "intent" -> { activity; controller!!.newIntent(intent(rest(1))) }
            "broadcast" -> activity.sendBroadcast(intent(rest(1)))
            "result" -> result(words[1].toInt(), rest(2)?.let { intent(it) })
            "start" -> startOther(intent(rest(1)))
            "view" -> {
                val view = activity.flutterEngine.platformViewRegistry.getFactory(words[1])
                    .create(activity, words[2].toInt(), rest(3))
                show("view ${words[1]} ${words[2]}: ${view.view.javaClass.simpleName}")
            }
            "provider" -> ContentProviderController.of(FilesProvider(File(words[2]))).create(words[1])
            "wait" -> waitFor(words[1].toLong()) { false }
            else -> throw IllegalArgumentException("unknown step: $line")
        }
        // Each step ends by running the looper, so its effects are shown before the next line
        // runs.
        idle()
    }

    /**
     * A later start replaces the controller, so activity then returns the new one.
     */
    fun start(intent: Intent?): MainActivity {
        val started = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        controller = started
        idle()
        return started.get()
    }

    /**
     * Sends a call as Dart does and waits up to timeoutMs for the reply: a one-element list for
     * success, [code, message, details] for an error, null for not implemented, NO_REPLY for none.
     */
    fun call(channel: String, method: String, args: Any? = null, timeoutMs: Long = 3000): Any? {
        // Lines marked -> are not recorded, because show adds only lines that start with <= to
        // toDart.
        show("-> $channel.$method ${text(args)}")
        var reply: Any? = NO_REPLY
        activity.flutterEngine.dartExecutor.dispatch(channel, MethodCall(method, args)) {
            reply = it
            show("<- $channel.$method ${replyText(it)}")
        }
        // waitFor keeps the looper running so that a reply from background work can still arrive
        // before the timeout.
        waitFor(timeoutMs) { reply !== NO_REPLY }
        if (reply === NO_REPLY) show("<- $channel.$method (no reply)")
        return reply
    }

    /** Answers the activity's last startActivityForResult. */
    fun result(resultCode: Int, data: Intent?) {
        // Takes the next pending startActivityForResult; receiveResult matches the result to its
        // request through the request's intent.
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, resultCode, data)
    }

    private fun startOther(intent: Intent) {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val other = Robolectric.buildActivity(type, intent).setup()
        // Reports whether the other activity already finished itself during setup.
        show("started ${type.simpleName}, finishing ${other.get().isFinishing}")
    }

    fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
        // Only entries added since the previous idle are printed.
        for (entry in ShadowLog.getLogs().drop(logsShown)) {
            // Every level (Bugly's log logs at verbose) but androidx.test's trace of each lifecycle step
            if (entry.tag != "LifecycleMonitor") out.println("   log ${entry.tag}: ${entry.msg}")
        }
        logsShown = ShadowLog.getLogs().size
    }

    /** Moves the main looper's clock on by ms, running what falls due. */
    fun advance(ms: Long) {
        // idleFor moves the looper's clock forward, so posts delayed by up to ms run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms))
        idle()
    }

    /** Runs the main looper, for background work too, until done() or timeoutMs. */
    fun waitFor(timeoutMs: Long, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        idle()
        // Real time bounds the wait. Each pass sleeps 10 ms for background threads and also moves
        // the looper clock by 10 ms, so delayed main-thread posts fall due too; waitFor(200) {
        // false } makes about 20 passes.
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10))
            idle()
        }
    }

    @Synchronized
    private fun show(line: String) {
        // Drops the 3-character "<= " prefix, so toDart holds "channel method args".
        if (line.startsWith("<=")) toDart.add(line.substring(3))
        out.println(line)
    }

    /**
     * Builds an Intent from a map spec with action, class, data with type, stream and extras; a
     * non-map spec gives an Intent with no action. The class needs activity.packageName, which
     * starts MainActivity if none is running. Other extras must be Serializable, as HashMap and
     * ArrayList from value are.
     */
    fun intent(spec: Any?): Intent {
        val map = spec as? Map<*, *> ?: emptyMap<String, Any?>()
        val intent = Intent(map["action"] as String?)
        (map["class"] as String?)?.let { intent.setClassName(activity.packageName, it) }
        val data = (map["data"] as String?)?.let { Uri.parse(it) }
        // setDataAndType is used because setData and setType each clear the other.
        intent.setDataAndType(data, map["type"] as String?)
        // A single stream string becomes one URI extra, a list becomes an ArrayList of URIs, and
        // any other value is ignored.
        when (val stream = map["stream"]) {
            is String -> intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(stream))
            is List<*> -> intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(stream.map { Uri.parse(it as String) }))
        }
        (map["extras"] as Map<*, *>?)?.forEach { (key, extra) ->
            when (extra) {
                is String -> intent.putExtra(key as String, extra)
                is Int -> intent.putExtra(key as String, extra)
                is Boolean -> intent.putExtra(key as String, extra)
                else -> intent.putExtra(key as String, extra as Serializable?)
            }
        }
        return intent
    }

    companion object {
        /**
         * A marker compared by identity, kept apart from null because null is itself a reply
         * meaning not implemented.
         */
        val NO_REPLY = Any()

        /**
         * Maps JSONObject to HashMap, JSONArray to ArrayList and JSON null to null. A string with
         * the bytes: prefix becomes the UTF-8 bytes of the rest, so "bytes:ab" gives 2 bytes.
         */
        fun value(json: Any?): Any? = when (json) {
            JSONObject.NULL, null -> null
            is JSONObject -> json.keys().asSequence().associateWithTo(HashMap()) { value(json.get(it)) }
            is JSONArray -> (0 until json.length()).mapTo(ArrayList()) { value(json.get(it)) }
            is String -> if (json.startsWith("bytes:")) json.substring(6).toByteArray() else json
            else -> json
        }

        /**
         * Byte arrays print only their size, so bytes:ab prints as bytes[2], while maps and lists
         * print recursively.
         */
        fun text(value: Any?): String = when (value) {
            is ByteArray -> "bytes[${value.size}]"
            is LongArray -> value.joinToString(", ", "[", "]")
            is Map<*, *> -> value.entries.joinToString(", ", "{", "}") { "${it.key}=${text(it.value)}" }
            is List<*> -> value.joinToString(", ", "[", "]") { text(it) }
            else -> value.toString()
        }

        /**
         * Any reply longer than one element is the error form and is printed whole.
         */
        fun replyText(reply: Any?): String = when {
            reply == null -> "not implemented"
            (reply as List<*>).size == 1 -> "success ${text(reply[0])}"
            else -> "error ${text(reply)}"
        }
    }
}

/** Another app's content provider: content://AUTHORITY/NAME reads the file NAME of dir. */
class FilesProvider(private val dir: File) : ContentProvider() {
    override fun onCreate() = true
    /**
     * Every query returns a single row holding only the display name, which is the last segment of
     * the URI.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
        MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf(uri.lastPathSegment)) }
    /**
     * Opens the named file in dir read-only, whatever mode is asked for.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File(dir, uri.lastPathSegment!!), ParcelFileDescriptor.MODE_READ_ONLY)
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
}
