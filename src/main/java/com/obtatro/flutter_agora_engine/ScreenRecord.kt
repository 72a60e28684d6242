package com.obtatro.flutter_agora_engine

import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.projection.MediaProjection
import android.util.Log
import android.view.Surface
import io.agora.rtc.mediaio.MediaIO
import io.agora.rtc.mediaio.TextureSource

/**
 * Feeds screen content captured through a MediaProjection into Agora as a texture video source.
 * When the capturer opens, a virtual display mirrors the screen into this source's SurfaceTexture;
 * each frame that becomes available is passed to the current consumer as an OES texture at the
 * source's width and height with no rotation. Closing the capturer releases the virtual display
 * and stops the projection.
 */
class ScreenRecord(
  width: Int,
  height: Int,
  private val mediaProjection: MediaProjection
) : TextureSource(null, width, height) {
  companion object {
    private var TAG = "ScreenRecord"
  }

  private var virtualDisplay: VirtualDisplay? = null 

  override fun getBufferType(): Int {
    return 11
  }

  override fun onTextureFrameAvailable(
    oesTextureId: Int,
    transformMatrix: FloatArray,
    timestampNs: Long
  ) {
    // The superclass handles the frame first, then it is forwarded to the consumer.
    super.onTextureFrameAvailable(oesTextureId, transformMatrix, timestampNs)
    // The consumer is held through a reference; if none is set or it has been cleared, the frame
    // is not forwarded.
    val consumer = this.mConsumer?.get()
    if (consumer != null) consumer.consumeTextureFrame(
      oesTextureId,
      MediaIO.PixelFormat.TEXTURE_OES.intValue(),
      mWidth,
      mHeight,
      0,
      timestampNs,
      transformMatrix
    )
  }

  override fun onCapturerOpened(): Boolean {
    Log.v(TAG, "onCapturerOpened")
    createVirtualDisplay()
    return true
  }

  override fun onCapturerStarted(): Boolean {
    Log.v(TAG, "onCapturerStarted")
    return true
  }

  override fun onCapturerStopped() {
    Log.v(TAG, "onCapturerStopped")
  }

  override fun onCapturerClosed() {
    Log.v(TAG, "onCapturerClosed")
    releaseProjection()
  }

  private fun createVirtualDisplay() {
    Log.i(TAG, "createVirtualDisplay:$mediaProjection")
    // The null check keeps a repeated open from creating a second virtual display over the same
    // surface.
    if (virtualDisplay == null) {
      virtualDisplay = mediaProjection.createVirtualDisplay(
        "MainScreen", mWidth,
        mHeight, 1,
        DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
        Surface(surfaceTexture), null, null
      )
    }
  }

  private fun releaseProjection() {
    Log.i(TAG, "releaseProjection")
    virtualDisplay?.release()
    // Clearing the field lets a later createVirtualDisplay build a new display instead of skipping
    // because one seems to exist.
    virtualDisplay = null
    mediaProjection.stop()
  }
}
