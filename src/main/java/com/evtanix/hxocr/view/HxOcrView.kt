/*
 * Shows the camera preview for OCR and passes camera frames to a checking engine. init stores the
 * configuration and prepares the engine. The surface callbacks then drive the shared CameraUtil
 * singleton through preview, binding and release. Frames reach the engine through listeners:
 * startPreview checks frames continuously and startDetection checks single pictures once.
 */
package com.evtanix.hxocr.view

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.util.AttributeSet
import android.view.SurfaceHolder
import androidx.core.content.ContextCompat
import com.evtanix.hxocr.OcrConfig
import com.evtanix.hxocr.camera.Logger
import com.evtanix.hxocr.camera.TimeoutUtil
import com.evtanix.hxocr.chain.FrameListener
import com.evtanix.hxocr.model.OcrResult
import com.evtanix.hxocr.utils.CameraUtil

class HxOcrView : OcrBaseView {
    constructor(context: Context) : super(context, null)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)


    fun setRecognizing(recognizing: Boolean) {
        // Reading config before init throws UninitializedPropertyAccessException, which is turned
        // into IllegalAccessException, so init must run first.
        try {
            if (config == null) {
                throw IllegalAccessException("First init please !!!!")
            }
        } catch (e: UninitializedPropertyAccessException) {
            throw IllegalAccessException("First init please !!!!")
        }
        engine.start(recognizing)
    }

    fun release() {
        // The frame listener is cleared before the camera is released, so later frames no longer
        // reach the engine.
        CameraUtil.instance.setFrameListener(null)
        CameraUtil.instance.release()
    }

    fun startPreview() {
        CameraUtil.instance.setFrameListener(object : FrameListener {
            override fun onFrame(imageData: ByteArray, width: Int, height: Int) {
                // Frames are passed to checkFrame only while the TimeoutUtil flag is off.
                if (!TimeoutUtil.instance.isEnabled) {
                    engine.checkFrame(imageData, width, height)
                }
            }
        })
        // This reads config, so calling it before init throws.
        CameraUtil.instance.start(this, config)
    }

    fun startDetection() {
        CameraUtil.instance.pictureListener = (object : FrameListener {
            override fun onFrame(imageData: ByteArray, width: Int, height: Int) {
                // Each picture delivered to this listener is checked once with checkOnce.
                engine.checkOnce(imageData, width, height)
            }
        })
        CameraUtil.instance.previewWithConfig(this, config)
    }

    @Suppress("unused")
    fun init(config: OcrConfig): HxOcrView {
        this.config = config
        // The engine is initialised before the permission check, and this view is returned even
        // when permission is missing.
        engine.init(config)
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
            != PackageManager.PERMISSION_GRANTED
        ) {
            // A missing camera permission is reported through onSuccess with code 998, not through
            // an exception.
            config.listener?.onSuccess(
                OcrResult(
                    998, "无相机权限", 0L, 0
                )
            )
            Logger.info("无相机权限")
        }

        return this
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        CameraUtil.instance.bindSurface(this)
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        CameraUtil.instance.startPreview(this)
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // Losing the surface releases the camera but leaves the engine alive.
        release()
    }

    /**
     * 取消
     */
    fun stop() {
        // The engine is released before the camera.
        engine.release()
        release()
    }

    fun close() {
        // This only asks for a photo; nothing is released here.
        CameraUtil.instance.takePhoto()
    }
}
