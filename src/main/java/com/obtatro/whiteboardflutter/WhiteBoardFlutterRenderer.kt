/*
 * Renders the whiteboard into a Flutter texture: the base renderer's EGL surface is created on the
 * texture entry's SurfaceTexture, and touch events that arrive as method calls are passed to
 * native input. The constructor sets the board size before calling init(). Later resizes go
 * through updateSize, and createSuccess fires once the surface exists.
 */
package com.obtatro.whiteboardflutter

import android.graphics.SurfaceTexture
import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLDisplay
import android.opengl.EGLSurface

import com.obtatro.sdk.whiteboard.core.WhiteBoardRenderer

import io.flutter.plugin.common.MethodCall
import io.flutter.view.TextureRegistry

class WhiteBoardFlutterRenderer(
    val textureEntry: TextureRegistry.SurfaceTextureEntry,
    width: Int,
    height: Int,
    private var createSuccess: (() -> Unit)? = null
) : WhiteBoardRenderer() {
    init {
        setBoardWidth(width)
        setBoardHeight(height)
        init()
    }

    fun updateSize(width: Int, height: Int) {
        val surfaceTexture: SurfaceTexture = textureEntry.surfaceTexture()
        surfaceTexture.setDefaultBufferSize(width, height)
        setBoardWidth(width)
        setBoardHeight(height)
        updateSurface()
    }

    fun onTouch(call: MethodCall) {
        val action = call.argument<Number>("action")!!.toInt()
        val tool = call.argument<Number>("tool")!!.toInt()
        // A negative action or tool drops the event before the other arguments are read, and any
        // missing argument throws at !!. Reading each value as Number accepts both integer and
        // floating values from Dart.
        if (action < 0 || tool < 0) {
            return
        }
        val x = call.argument<Number>("x")!!.toFloat()
        val y = call.argument<Number>("y")!!.toFloat()
        val pointerId = call.argument<Number>("pointerId")!!.toInt()
        val pressure = call.argument<Number>("pressure")!!.toFloat()
        val size = call.argument<Number>("size")!!.toFloat()
        val eventTime = call.argument<Number>("eventTime")!!.toLong()
        nativeTouchEventInput(
            tool,
            action,
            pointerId,
            x,
            y,
            pressure,
            size,
            eventTime,
        )
    }

    override fun onCreateSurface(display: EGLDisplay, config: EGLConfig): EGLSurface {
        return EGL14.eglCreateWindowSurface(
            display,
            config,
            textureEntry.surfaceTexture(),
            intArrayOf(EGL14.EGL_NONE),
            0
        )
    }

    override fun onSurfaceCreated() {
        super.onSurfaceCreated()
        createSuccess?.invoke()
        // Cleared after the first call, so the callback runs at most once even if the surface is
        // created again.
        createSuccess = null
    }
}
