/*
 * Drives the front camera through android.hardware.Camera as one shared instance. Callers set a
 * config, then call open() and start() or startPreview() once the SurfaceView is measured. Setup
 * fixes the display rotation, picks a preview size, resizes the view to match and may initialise
 * VideoManager. Each preview frame then goes as NV21 bytes to VideoManager and, rotated when
 * landscape, to the FrameListener. onPreviewFrame relies on the previewWidth, previewHeight and
 * orientation values written during setup.
 */
package com.evtanix.facecapture.log

import android.app.Activity
import android.hardware.Camera
import android.util.Size
import android.view.Surface
import android.view.SurfaceView
import com.evtanix.facecapture.FaceCaptureConfig
import com.evtanix.hxocr.chain.FrameListener
import com.evtanix.facecapture.result.FaceResult
import com.evtanix.fba.media.VideoManager
import com.evtanix.yuvlib.YuvUtils

class CameraPreview : Camera.PreviewCallback {
    private var config: FaceCaptureConfig? = null
    private var frameListener: FrameListener? = null
    private var camera: Camera? = null
    private var cameraId = -1
    private var previewWidth = -1
    private var previewHeight = -1
    /**
     * Rotation applied to landscape frames; it is replaced by the sensor orientation of the chosen
     * front camera.
     */
    private var orientation = 270


    /**
     * Walks the supported WxH pairs and takes the first whose height is 301 to 499 and whose
     * scaled height fits the view, shrinking the view's height to that value; if none qualifies,
     * the last listed size is returned. Example: a 1080x1920 view with 640x480 gives rate 1.333
     * and layoutHeight 1440, which fits.
     */
    private fun choosePreviewSize(parameters: Camera.Parameters, view: SurfaceView): Size {
        val viewWidth = view.measuredWidth
        val viewHeight = view.measuredHeight
        val values: String = parameters.get("preview-size-values")
        val sizes = values.split(",")
        var size = Size(viewHeight, viewWidth)
        for (s in sizes) {
            val ss: List<String> = s.split("x")
            val width = ss[0].toInt()
            val height = ss[1].toInt()
            val rate = width.toDouble() / height
            size = Size(width, height)
            if (height <= 499 && height >= 301) {
                val layoutHeight = (viewWidth * rate).toInt()
                if (layoutHeight <= viewHeight) {
                    val layoutParams = view.layoutParams
                    layoutParams.height = layoutHeight
                    view.layoutParams = layoutParams
                    break
                }
            }
        }
        return size
    }

    private fun setCameraDisplayOrientation(
        activity: Activity,
        cameraId: Int, camera: Camera
    ) {
        val info = Camera.CameraInfo()
        Camera.getCameraInfo(cameraId, info)
        val rotation = activity.windowManager.defaultDisplay
            .rotation
        var degrees = 0
        when (rotation) {
            Surface.ROTATION_0 -> degrees = 0
            Surface.ROTATION_90 -> degrees = 90
            Surface.ROTATION_180 -> degrees = 180
            Surface.ROTATION_270 -> degrees = 270
            else -> {}
        }
        var result: Int
        // Front cameras are mirrored, so the summed angle is inverted. For example, orientation
        // 270 at ROTATION_0 gives 270, then (360 - 270) % 360 = 90.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360
            result = (360 - result) % 360
        } else {
            result = (info.orientation - degrees + 360) % 360
        }
        camera.setDisplayOrientation(result)
    }

    private fun openCamera(): Camera? {
        // The lookup runs only while cameraId is -1. The loop keeps the last front-facing camera;
        // with none, cameraId stays -1 and null is returned.
        if (cameraId == -1) {
            val cameraCount = Camera.getNumberOfCameras()
            val cameraInfo = Camera.CameraInfo()
            for (i in 0 until cameraCount) {
                Camera.getCameraInfo(i, cameraInfo)
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    cameraId = i
                    orientation = cameraInfo.orientation
                }
            }
        }
        return if (cameraId != -1) Camera.open(cameraId) else null
    }

    fun start(surfaceView: SurfaceView): CameraPreview {
        startPreview(surfaceView, true)
        return this
    }

    fun open(): CameraPreview {
        // If Camera.open throws, the listener (when config is set) gets result 991 and camera
        // stays null, so later preview calls do nothing.
        release()
        try {
            camera = openCamera()
        } catch (e: Exception) {
            config?.listener?.onResult(FaceResult(991, "前置摄像头打开失败", 0))
        }
        return this
    }

    fun release(): CameraPreview {
        try {
            camera?.apply {
                // Clearing the callback first stops further onPreviewFrame calls before the
                // preview halts.
                setPreviewCallback(null)
                stopPreview()
                release()
            }
            camera = null

        } catch (e: RuntimeException) {
            FbaLog.instance.error("release : " + e.message)
        }

        return this
    }

    fun setConfig(config: FaceCaptureConfig):CameraPreview {
        this.config = config
        return this
    }

    fun startPreview(surfaceView: SurfaceView, restart: Boolean = false): CameraPreview {
        val surfaceWidth = surfaceView.measuredWidth
        val surfaceHeight = surfaceView.measuredHeight
        camera?.also{ camera ->
            if (restart) {
                camera.stopPreview()
            }
            // config must be set and its context must be an Activity, or this cast throws.
            setCameraDisplayOrientation(config?.context as Activity, cameraId, camera)
            val cameraParams = camera.parameters
            cameraParams.setPreviewFrameRate(30)
            // Size selection and VideoManager setup wait until the view is measured; VideoManager
            // gets height and width swapped to match the rotated frames.
            if (surfaceWidth > 0 && surfaceHeight > 0) {
                val size = choosePreviewSize(cameraParams, surfaceView)
                cameraParams.setPreviewSize(size.width, size.height)
                if (!VideoManager.getInstance().isRunning) {
                    VideoManager.getInstance().init(size.height, size.width, config?.context , config?.isFaceOnly?:false)
                }
            }
            // Read back from the parameters so that onPreviewFrame uses the size actually applied.
            previewWidth = cameraParams.previewSize.width
            previewHeight = cameraParams.previewSize.height
            camera.parameters = cameraParams
            camera.setPreviewDisplay(surfaceView.holder)
            camera.setPreviewCallback(this)
            camera.startPreview()
        }
        return this
    }

    fun setFrameListener(frameListener: FrameListener?) {
        this.frameListener = frameListener
    }

    override fun onPreviewFrame(bs: ByteArray?, camera: Camera?) {

        if (null == bs) {
            return
        }
        // Only checks that at least width*height luma bytes arrived; shorter buffers are dropped.
        if (bs.size >= previewWidth * previewHeight) {
            if (previewWidth > previewHeight) {
                // The listener gets a rotated copy with width and height swapped, while
                // VideoManager receives the unrotated bytes.
                var tmp = ByteArray(bs.size)
                YuvUtils.nv21Rotate(bs, previewWidth, previewHeight, orientation, tmp)
                VideoManager.getInstance().feedFrame(bs)
                frameListener?.onFrame(tmp, previewHeight, previewWidth)
            } else {
                frameListener?.onFrame(bs, previewWidth, previewHeight)
            }
        }
    }

    companion object {
        /**
         * Lazily created shared instance; the synchronized mode makes concurrent first access
         * build only one.
         */
        val instance: CameraPreview by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { CameraPreview() }
    }

}
