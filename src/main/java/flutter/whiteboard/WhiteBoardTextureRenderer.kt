/*
 * Draws the whiteboard SDK's output into a Flutter SurfaceTexture by giving the base
 * WhiteBoardRenderer an EGL window surface built on that texture. Construction sets the board size
 * and starts the renderer. The plugin then drives it with touch and resize calls, and releases its
 * texture entry before release().
 */
package flutter.whiteboard

import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLDisplay
import android.opengl.EGLSurface
import com.obtatro.sdk.whiteboard.core.WhiteBoardRenderer
import io.flutter.plugin.common.MethodCall
import io.flutter.view.TextureRegistry

class WhiteBoardTextureRenderer(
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

    override fun onSurfaceCreated() {
        super.onSurfaceCreated()
        // A Result may be answered only once, so the callback is cleared after its first call and
        // a later surface creation does not reply again.
        if (createSuccess != null) {
            createSuccess!!.invoke()
            createSuccess = null
        }
    }

    override fun onCreateSurface(
        display: EGLDisplay,
        config: EGLConfig
    ): EGLSurface {
        // The attribute list holds only the EGL_NONE terminator and is read from offset 0.
        return EGL14.eglCreateWindowSurface(
            display, config, textureEntry.surfaceTexture(),
            intArrayOf(
                EGL14.EGL_NONE
            ),
            0
        )
    }

    fun applyTouch(call: MethodCall) {
        val action = call.argument<Number>("action")!!.toInt()
        val tool = call.argument<Number>("tool")!!.toInt()
        // An event with a negative action or tool is dropped before the remaining fields are read.
        if (action >= 0 && tool >= 0) {
            val pointerId = call.argument<Number>("pointerId")!!.toInt()
            val x = call.argument<Number>("x")!!.toFloat()
            val y = call.argument<Number>("y")!!.toFloat()
            val pressure = call.argument<Number>("pressure")!!.toFloat()
            val size = call.argument<Number>("size")!!.toFloat()
            val eventTime = call.argument<Number>("eventTime")!!.toLong()
            nativeTouchEventInput(tool, action, pointerId, x, y, pressure, size, eventTime)
        }
    }

    fun resize(width: Int, height: Int) {
        // The texture buffer is resized before the board size changes and updateSurface runs.
        textureEntry.surfaceTexture().setDefaultBufferSize(width, height)
        setBoardWidth(width)
        setBoardHeight(height)
        updateSurface()
    }
}
