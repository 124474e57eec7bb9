/*
 * Wraps an OcrEngine to evaluate raw camera frames or encoded images, converting them to ARGB_8888
 * bitmaps and copying the engine's result into a caller-supplied OcrResult. init starts the engine
 * and, on success, sets the converter, the size limit and the ready flag; on failure it reports
 * through the config listener and stays not ready. Every engine call is made while holding the
 * lock, so init, release and the checks never overlap. Both check methods return false whenever
 * ready is unset.
 */
package com.evtanix.hxocr

import android.content.Context
import android.graphics.Bitmap
import com.evtanix.hxocr.camera.ImageConverter
import com.evtanix.hxocr.camera.Logger
import com.evtanix.hxocr.model.OcrResult
import com.evtanix.ocr.core.CardInfoModel
import com.evtanix.ocr.core.OcrEngine

class FaceStateChecker {
    private var ready = false
    private var context: Context? = null
    private lateinit var engine: OcrEngine
    private lateinit var imageConverter: ImageConverter
    /**
     * Zero-length array used only as a monitor for synchronized.
     */
    private val lock = ByteArray(0)
    private var sizeLimit: Int = 0
    fun init(config: OcrConfig) {
        synchronized(lock) {
            engine = OcrEngine()
            val initResult = engine.start(
                config.context,
                config.maxFrames,
                config.threshold,
                config.isAutoCapture
            )
            Logger.info("config.getExpandEdge() ${config.maxFrames}")
            if (initResult == 0) {
                Logger.info("Face SDK Initial Success")
                imageConverter = ImageConverter(config.context)
                val cardSide = config.cardSide
                // -1 means no value configured, fall back to 500
                sizeLimit = if (cardSide == -1) {
                    500
                } else {
                    cardSide
                }
                ready = true
                context = config.context
                // Returns early so the failure log below runs only when engine start returned a
                // nonzero code.
                return
            } else {
                config.listener?.onSuccess(
                    OcrResult(
                        999,
                        "人脸状态检测SDK初始化失败",
                        0L,
                        0
                    )
                )
            }
            Logger.error("facestate model Init failed")
        }
    }

    fun release() {
        // Cleared before taking the lock: a check already holding the lock finishes, and checks
        // that acquire it afterwards see false and skip the engine.
        ready = false
        synchronized(lock) {
            engine.release()
            Logger.info("do release!!!")
        }
    }


    fun checkFace(
        imageData: ByteArray,
        w: Int,
        h: Int,
        style: Int,
        resultModel: OcrResult
    ): Boolean {
        synchronized(lock) {
            if (ready) {
                // Treats the input as a YUV camera frame of the given width and height.
                val bitmap = imageConverter.convertYuv(imageData, w, h)
                val fsSDKError: CardInfoModel =
                    engine.doOcr(bitmap!!.copy(Bitmap.Config.ARGB_8888, true), style, sizeLimit)
                // A clone, not the model the engine returned, is handed to updateFrom.
                resultModel.updateFrom(fsSDKError.clone() as CardInfoModel)
                Logger.debug("fsSDKError.toString = $fsSDKError")
                return fsSDKError.isSuccess
            } else {
                Logger.error("face state not init")
            }
        }
        return false
    }

    fun checkFaceStateOnce(
        imageData: ByteArray,
        w: Int,
        h: Int,
        style: Int,
        resultModel: OcrResult
    ): Boolean {
        synchronized(lock) {
            // Unlike checkFace, empty input is rejected, and the bytes are decoded as an encoded
            // image rather than converted from YUV.
            if (ready && imageData.isNotEmpty()) {
                Logger.debug("checkFaceStateOnce imageData ${imageData.size}")
                val bitmap = imageConverter.decodeBitmap(imageData)
                Logger.debug("checkFaceStateOnce bitmap ${bitmap==null}")
                // A failed decode returns false without touching resultModel.
                if (bitmap == null) return false
                val fsSDKError: CardInfoModel =
                    engine.doOcr(bitmap.copy(Bitmap.Config.ARGB_8888, true), style, sizeLimit)
                resultModel.updateFrom(fsSDKError.clone() as CardInfoModel)
                Logger.debug("checkFaceStateOnce fsSDKError.code = ${fsSDKError.resultCode}")
                return fsSDKError.isSuccess
            } else {
                Logger.error("checkFaceStateOnce face state not init")
            }
        }
        return false
    }
}
