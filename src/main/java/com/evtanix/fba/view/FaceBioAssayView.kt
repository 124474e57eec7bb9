/*
 * Surface view that runs a face check on camera frames. initialize stores the config, prepares the
 * checker and reports through the config's listener when camera permission is missing.
 * startChecking routes every frame from the shared CameraPreview singleton into the checker and
 * opens the preview on this view. The preview also follows the surface lifecycle: it is started
 * when the surface changes and released when the surface is destroyed, while stop additionally
 * ends video and releases the checker.
 */
package com.evtanix.fba.view

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.util.AttributeSet
import android.view.SurfaceHolder
import androidx.core.content.ContextCompat
import com.evtanix.facecapture.FaceCaptureConfig
import com.evtanix.hxocr.chain.FrameListener
import com.evtanix.facecapture.log.CameraPreview
import com.evtanix.facecapture.log.FbaLog
import com.evtanix.fba.media.VideoManager
import com.evtanix.facecapture.result.FaceResult

class FaceBioAssayView : FaceBioAssayBaseView {

    constructor(context: Context) : super(context, null)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)


    fun release() {
        // Detaches the frame callback, which captures this view's controller, before the shared
        // preview is released.
        CameraPreview.instance.setFrameListener(null)
        CameraPreview.instance.release()
    }

    fun startChecking() {

        // Forward every camera frame to the checker
        CameraPreview.instance.setFrameListener(object : FrameListener {
            override fun onFrame(imageData: ByteArray, imageWidth: Int, imageHeight: Int) {
                controller.submitImage(imageData, imageWidth, imageHeight)
            }
        })
        // Config is applied before open, and the preview is bound to this view; initialize must
        // already have run or the lateinit config read throws.
        CameraPreview.instance.setConfig(config).open().startPreview(this@FaceBioAssayView)
    }

    fun startFaceCheck() {
        if (config == null) throw IllegalAccessException("First init please !!!!")
        controller.stop()
        VideoManager.getInstance().start()
    }

    /**
     * Returns this so calls can be chained, e.g. initialize(config).startChecking(); missing
     * permission is only reported and logged, and the checker is still initialized.
     */
    fun initialize(config: FaceCaptureConfig): FaceBioAssayView {
        this.config = config
        controller.initChecker(config)

        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            config.listener.run {
                this?.onResult(FaceResult(992, "无相机权限", 0L))
            }
            FbaLog.instance.error("无相机权限")
        }
        return this
    }

    fun restart() {
        // Identical to startFaceCheck; kept as a separate entry point.
        startFaceCheck()
    }

    fun stop() {
        // Video is stopped first, then the checker, then the preview and its frame listener.
        VideoManager.getInstance().stop()
        controller.release()
        release()
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        CameraPreview.instance.start(this)
    }


    override fun surfaceCreated(holder: SurfaceHolder) {
        CameraPreview.instance.startPreview(this)
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        release()
    }
}
