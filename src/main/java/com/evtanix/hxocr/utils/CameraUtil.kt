/*
 * Drives the device's back camera through the android.hardware.Camera API for OCR capture, held as
 * one lazily created shared instance. Callers set a config, open the camera, which first releases
 * any open one, and then start the preview on a measured SurfaceView. startPreview picks picture
 * and preview sizes, sets display orientation and focus mode, and registers this object for
 * preview frames. Each frame is dropped while StateGuard.running is true or the buffer is too
 * small. Otherwise it goes to the frame listener, rotated first when the preview is landscape.
 * takePhoto sends captured picture bytes to pictureListener.
 */
package com.evtanix.hxocr.utils

import android.app.Activity
import android.hardware.Camera
import android.os.Build
import android.util.Size
import android.view.Surface
import android.view.SurfaceView
import com.evtanix.hxocr.OcrConfig
import com.evtanix.hxocr.camera.Logger
import com.evtanix.hxocr.camera.TimeoutUtil.StateGuard
import com.evtanix.hxocr.camera.YuvRotator
import com.evtanix.hxocr.chain.FrameListener
import com.evtanix.hxocr.model.OcrResult

class CameraUtil : Camera.PreviewCallback {

    private var camera: Camera? = null
    /**
     * Stays -1 until openBackCamera finds a back-facing camera; after that the id is reused on
     * every reopen.
     */
    private var cameraId: Int = -1
    private var frameListener: FrameListener? = null
    var pictureListener: FrameListener? = null
    private var config: OcrConfig? = null

    /**
     * Read back from the applied parameters in startPreview; onPreviewFrame and takePhoto use them
     * to report frame dimensions.
     */
    private var previewWidth = -1
    private var previewHeight = -1

    /**
     * Sensor orientation of the chosen back camera, set in openBackCamera and passed to YuvRotator
     * when landscape frames are rotated.
     */
    private var orientation = 270

    companion object {

        /**
         * Synchronized lazy init yields one shared object; start and previewWithConfig act on this
         * instance rather than on their receiver.
         */
        val instance: CameraUtil by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            CameraUtil()
        }
    }

    /**
     * Parses the comma-separated WxH list for preview or picture sizes. It tracks the smallest
     * listed size whose area covers the view's measured area, and falls back to the first listed
     * size. If any size has an exact 9:16 height-to-width ratio, only those sizes decide the
     * result.
     */
    private fun chooseSize(parameters: Camera.Parameters, view: SurfaceView, forPreview: Boolean): Size {
        // 针对自适应屏幕设备
        if (config?.context is Activity) {
            val context = config?.context as Activity
            val phoneWidth = context.windowManager.defaultDisplay.width
            Logger.debug("OppoFlexibleScreen phoneWidth is $phoneWidth")
            // Only the PGU110 model at a display width of 1920 takes the flexible path, which also
            // resizes the view.
            if (isPgu110Device() && phoneWidth == 1920) {
                return chooseFlexibleSize(parameters, view)
            }
        }

        val measuredWidth = view.measuredWidth
        val measuredHeight = view.measuredHeight
        Logger.debug("availableSize measuredWidth: $measuredWidth ,measuredHeight : $measuredHeight")
        val key = if (forPreview) {
            "preview-size-values"
        } else {
            "picture-size-values"
        }
        val splitWidth = parameters.get(key).split(",")
        var availableSize = Size(measuredWidth, measuredHeight)
        var sizeCompare = -1

        val availableRatioList = ArrayList<Size>()

        val surfaceSize = measuredWidth * measuredHeight
        if (splitWidth.isNotEmpty()) {
            val firstSize = splitWidth[0].split("x")
            availableSize = Size(firstSize[0].toInt(), firstSize[1].toInt())
        }
        for (length in splitWidth) {
            val split = length.split("x")
            val width = split[0].toInt()
            val height = split[1].toInt()
            Logger.debug("canChooseSize : $width ,height : $height")
            val canChooseSize = width * height
            // Example: a 1080x1920 view has area 2073600; 1920x1080 qualifies and beats any larger
            // qualifying size, while 1280x720 is too small.
            if (canChooseSize >= surfaceSize) {
                if (sizeCompare == -1 || sizeCompare > canChooseSize) {
                    availableSize = Size(width, height)
                    Logger.debug("availableSize : $width ,height : $height")
                    sizeCompare = canChooseSize
                }
            }

            val ratio: Float = height * 1.0f / width
            // Exact float compare: 1080/1920 is 0.5625, so only sizes with exactly that ratio are
            // collected.
            if (ratio == 0.5625f) {
                availableRatioList.add(Size(width, height))
            }
        }

        // 有16:9的尺寸时，从中选择面积刚好覆盖预览区域的尺寸
        if (availableRatioList.isNotEmpty()) {
            var minAvailableSize: Size? = null
            for (size in availableRatioList) {
                Logger.debug("Support 16:9 size is width : ${size.width} ,height : ${size.height}")
                val compareSize = size.width * size.height
                // With sizes listed from large to small, this returns the last size that still
                // covers the view. Example: a 1600x900 view (1440000) with 1920x1080 then 1280x720
                // returns 1920x1080.
                if (minAvailableSize != null
                    && compareSize <= surfaceSize
                    && minAvailableSize.width * minAvailableSize.height >= surfaceSize
                ) {
                    availableSize = minAvailableSize
                    Logger.debug("Select camera preview size is width : ${availableSize.width} ,height : ${availableSize.height}")
                    return availableSize
                }
                minAvailableSize = size
            }
            // When no size falls below the view's area after one covered it, the last 16:9 size is
            // returned, whatever its area.
            return availableRatioList.last()
        }

        return availableSize
    }

    /**
     * 自适应设备的预览尺寸
     */
    private fun chooseFlexibleSize(parameters: Camera.Parameters, view: SurfaceView): Size {
        val measuredWidth = view.measuredWidth
        val measuredHeight = view.measuredHeight
        val splitWidth = parameters.get("preview-size-values").split(",").reversed()
        var availableSize = Size(measuredHeight, measuredWidth)
        for (length in splitWidth) {
            val split = length.split("x")
            val width = split[0].toInt()
            val height = split[1].toInt()
            availableSize = Size(width, height)
            val ratio = height.toDouble() / width

            val realWidth = (measuredHeight * ratio).toInt()
            if (realWidth >= measuredWidth) {
                val layoutParams = view.layoutParams
                layoutParams.width = realWidth
                view.layoutParams = layoutParams
                return availableSize
            }
        }
        return availableSize
    }

    private fun isPgu110Device(): Boolean {
        return "PGU110" == Build.MODEL
    }

    fun bindSurface(surfaceView: SurfaceView): CameraUtil {
        startPreview(surfaceView, true)
        return this
    }

    /**
     * A failed open reports code 997 through the config listener instead of throwing; camera stays
     * null, so startPreview then does nothing.
     */
    fun openCamera(): CameraUtil {
        release()
        try {
            camera = openBackCamera()
        } catch (e: Exception) {
            config?.listener?.onSuccess(OcrResult(997, "前置摄像头打开失败", 0L, 0))
        }
        return this
    }

    fun release(): CameraUtil {
        try {
            camera?.let {
                // The frame callback is detached before stopping, so no frame arrives on a
                // released camera.
                it.setPreviewCallback(null)
                it.stopPreview()
                it.release()
            }
            camera = null
        } catch (e: RuntimeException) {
            Logger.error("release : ${e.message}")
        }
        return this
    }

    fun setConfig(config: OcrConfig): CameraUtil {
        this.config = config
        return this
    }

    /**
     * stopFirst stops a running preview before it is reconfigured. skipGuard true clears
     * StateGuard.running so frames flow at once; false sets it, so onPreviewFrame drops frames
     * until it is set false.
     */
    fun startPreview(
        surfaceView: SurfaceView,
        stopFirst: Boolean = false,
        skipGuard: Boolean = true
    ): CameraUtil {
        val measuredWidth = surfaceView.measuredWidth
        val measuredHeight = surfaceView.measuredHeight
        camera?.let { camera ->
            if (stopFirst) {
                camera.stopPreview()
            }
            // config.context must be an Activity here; otherwise the cast throws.
            setCameraDisplayOrientation(config?.context as Activity, cameraId, camera)

            val parameters = camera.getParameters()

            parameters.setPreviewFrameRate(30)
            // Sizes are chosen only after the view is measured; before layout the camera keeps its
            // current sizes.
            if (measuredWidth > 0 && measuredHeight > 0) {
                // 拍照尺寸
                val pictureSize = chooseSize(parameters, surfaceView, false)
                Logger.debug("openCamera picture size is: ${pictureSize.width} ,height : ${pictureSize.height}")
                parameters.setPictureSize(pictureSize.width, pictureSize.height)
                // 预览尺寸
                val previewSize = chooseSize(parameters, surfaceView, true)
                Logger.debug("openCamera preview size is: ${previewSize.width} ,height : ${previewSize.height}")
                parameters.setPreviewSize(previewSize.width, previewSize.height)
            }
            // set Camera parameters
            parameters.focusMode = "continuous-picture"
            // Read from the same parameters object that is applied on the next line, so the frame
            // checks match the preview actually set.
            previewWidth = parameters.previewSize.width
            previewHeight = parameters.previewSize.height
            camera.parameters = parameters

            parameters.setPreviewFrameRate(10)
            camera.setPreviewDisplay(surfaceView.holder)
            StateGuard.running = !skipGuard
            camera.setPreviewCallback(this)
            camera.startPreview()
            try {
                camera.cancelAutoFocus()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return this
    }

    /**
     * Starts the preview with skipGuard true. previewWithConfig differs only in setting
     * StateGuard.running, so its frames are held back.
     */
    fun start(surfaceView: SurfaceView, config: OcrConfig) {
        instance
            .setConfig(config)
            .openCamera()
            .startPreview(surfaceView)
    }

    fun previewWithConfig(surfaceView: SurfaceView, config: OcrConfig) {
        instance
            .setConfig(config)
            .openCamera()
            .startPreview(surfaceView, stopFirst = false, skipGuard = false)
    }

    override fun onPreviewFrame(bytes: ByteArray?, camera: Camera?) {
        // Drops frames that are null, shorter than previewWidth * previewHeight bytes, or arrive
        // while StateGuard.running is true.
        if (bytes == null || bytes.size < previewWidth * previewHeight || StateGuard.running) {
            return
        }
        // Landscape buffers are rotated by the sensor orientation and reported with swapped sizes:
        // 1920x1080 arrives as width 1080, height 1920.
        if (previewWidth > previewHeight) {
            // 横向的预览帧旋转后再回调，宽高互换
            frameListener?.onFrame(YuvRotator.instance.rotate(bytes, previewWidth, previewHeight, orientation), previewHeight, previewWidth)
        } else {
            frameListener?.onFrame(bytes, previewWidth, previewHeight)
        }
    }

    fun setFrameListener(frameListener: FrameListener?) {
        this.frameListener = frameListener
    }

    fun takePhoto() {
        try {
            // The third callback of takePicture receives the JPEG data; it is passed on with the
            // preview dimensions, not the picture size.
            camera?.takePicture(null, null) { bytes, _ ->
                bytes?.let {
                    Logger.info("takePhoto : onPictureTaken receiveImgData data ${it.size}")
                    pictureListener?.onFrame(it, previewWidth, previewHeight)
                }
            }
        } catch (e: RuntimeException) {
            Logger.error("takePhoto : ${e.message}")
        }
    }

    @Suppress("SameParameterValue")
    private fun setCameraDisplayOrientation(activity: Activity, cameraId: Int, camera: Camera) {
        val info = Camera.CameraInfo()
        Camera.getCameraInfo(cameraId, info)
        val rotation = activity.windowManager.defaultDisplay.rotation
        var degrees = 0
        when (rotation) {
            Surface.ROTATION_0 -> degrees = 0
            Surface.ROTATION_90 -> degrees = 90
            Surface.ROTATION_180 -> degrees = 180
            Surface.ROTATION_270 -> degrees = 270
        }

        var result: Int
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360
            result = (360 - result) % 360  // compensate the mirror
        } else {  // back-facing
            result = (info.orientation - degrees + 360) % 360
        }
        camera.setDisplayOrientation(result)
    }

    /**
     * Scans only when no id is cached. If several back cameras exist, the last one found wins
     * along with its orientation. Returns null when no camera faces back.
     */
    private fun openBackCamera(): Camera? {
        if (cameraId == -1) {
            val numCameras = Camera.getNumberOfCameras()
            val info = Camera.CameraInfo()
            for (i in 0 until numCameras) {
                Camera.getCameraInfo(i, info)
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    cameraId = i
                    orientation = info.orientation
                }
            }
        }
        return if (cameraId != -1) {
            Camera.open(cameraId)
        } else null
    }
}
