/*
 * Bridges the "flutter_aliplayer" method channel to AliPlayer instances keyed by an integer id
 * chosen on the Dart side. A "create" call builds a player and attaches listeners that push its
 * events back over the same channel, each tagged with that id so Dart can route them. Every other
 * call looks the player up by id and forwards the command. A missing "id" argument throws, and an
 * id with no player is silently skipped. So "create" must come before any other call for an id, or
 * those calls do nothing.
 */
package com.obtatro.flutter_aliplayer

import android.content.Context

import com.aliyun.player.AliPlayer
import com.aliyun.player.AliPlayerFactory
import com.aliyun.player.IPlayer
import com.aliyun.player.source.UrlSource

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry

public class FlutterAliplayerPlugin(private val context: Context, private val channel: MethodChannel) : MethodCallHandler {
  /** Plugin registration. */
  companion object {
    @JvmStatic
    fun registerWith(registrar: PluginRegistry.Registrar) {
      val channel = MethodChannel(registrar.messenger(), "flutter_aliplayer")
      val instance = FlutterAliplayerPlugin(registrar.context(), channel)
      channel.setMethodCallHandler(instance)
    }
  }

  /**
   * Live players by Dart id; an entry exists from "create" until "release".
   */
  private val players:HashMap<Int, AliPlayer> = HashMap();

  override fun onMethodCall(call: MethodCall, result: Result) {
    when {
      "create" == call.method -> {
        val id = call.argument<Int>("id")!!
        val player = AliPlayerFactory.createAliPlayer(context)
        // prepare监听
        player.setOnPreparedListener {
          // Reports the player's duration as totalTime at the moment preparation finishes.
          channel.invokeMethod("onPrepared", mapOf("id" to id, "totalTime" to player.duration))
        }

        player.setOnInfoListener {
          // Info and error events send the numeric value of their code rather than the code object
          // itself, so the map holds only values the channel can carry.
          channel.invokeMethod("onInfo", mapOf("id" to id, "what" to it.code.value, "extra" to it.extraValue))
        }

        player.setOnCompletionListener {
          channel.invokeMethod("onCompletion", mapOf("id" to id))
        }

        player.setOnErrorListener {
          channel.invokeMethod("onError", mapOf("id" to id, "errorCode" to it.code.value, "message" to it.msg))
        }

        player.setOnSeekCompleteListener {
          channel.invokeMethod("onSeekComplete", mapOf("id" to id))
        }

        player.setOnLoadingStatusListener(object: IPlayer.OnLoadingStatusListener{
          override fun onLoadingBegin() {
            channel.invokeMethod("onLoadingBegin", mapOf("id" to id))
          }

          override fun onLoadingProgress(percent: Int, netSpeed: Float) {

          }

          override fun onLoadingEnd() {
            channel.invokeMethod("onLoadingEnd", mapOf("id" to id))
          }

        })

        player.setOnStateChangedListener {
          channel.invokeMethod("onStateChanged", mapOf("id" to id, "state" to it))
        }

        players[id] = player
      }
      "setDataSource" == call.method -> {
        val urlSource = UrlSource()
        // 对于url播放数据源，通过setUri设置想要播放的地址
        urlSource.uri = call.argument<String>("path")
        players[call.argument<Int>("id")!!]?.setDataSource(urlSource)
      }
      "prepare" == call.method -> {
        players[call.argument<Int>("id")!!]?.prepare()
      }
      "start" == call.method -> {
        players[call.argument<Int>("id")!!]?.start()
      }
      "stop" == call.method -> {
        players[call.argument<Int>("id")!!]?.stop()
      }
      "reset" == call.method -> {
        players[call.argument<Int>("id")!!]?.reset()
      }
      "pause" == call.method -> {
        players[call.argument<Int>("id")!!]?.pause()
      }
      "release" == call.method -> {
        // Removing the entry before releasing means later calls with this id find no player and
        // are ignored.
        players.remove(call.argument<Int>("id")!!)?.release()
      }
      "seekTo" == call.method -> {
        // Read as Number because a Dart int may arrive as Integer or Long depending on its size.
        // For example, 5000 arrives as an Integer and toLong turns it into 5000L for seekTo.
        val position = call.argument<Number>("position")!!
        players[call.argument<Int>("id")!!]?.seekTo(position.toLong())
      }
    }

    // Once its branch finishes, each call is answered with success(null), including method names
    // not matched above, so Dart gets no notImplemented reply from here.
    result.success(null)
  }
}
