/*
 * Runs a chain of liveness steps on camera frames on a private HandlerThread. initChecker builds
 * one session per configured step, links each to the one before it and keeps the last as the entry
 * point. submitImage wraps each frame with a timestamp and posts it to the worker, where
 * MessageCallback feeds it to that session. The enabled flag is shared by both threads: it gates
 * submission and is overwritten by every processFrame result. initChecker must run first, because
 * listener and mChecker are lateinit.
 */
package com.evtanix.facecapture

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import com.evtanix.facecapture.listener.BaseCaptureSession
import com.evtanix.facecapture.listener.CaptureListener
import com.evtanix.facecapture.result.ImageFrame
import com.evtanix.fba.liveness.EyeBlinkStep
import com.evtanix.fba.liveness.GazeStep
import com.evtanix.fba.liveness.HeadNodStep
import com.evtanix.fba.liveness.HeadShakeStep
import com.evtanix.fba.liveness.MouthOpenStep
import com.evtanix.fba.media.VideoManager

class FaceCheckManager {
    private lateinit var listener: CaptureListener

    private lateinit var mChecker:BaseCaptureSession
    private val validator: FaceStateChecker = FaceStateChecker()
    /**
     * Starts true, so submitImage posts nothing until stop() clears it; after that, each processed
     * frame's result decides whether later frames are queued.
     */
    private var enabled: Boolean = true
    private val handlerThread = HandlerThread("checkFace")

    private val handler: Handler

    init {
        handlerThread.start()
        handler = Handler(handlerThread.looper, MessageCallback())
    }

    /**
     * Step types 1 to 5 map to concrete sessions; any other value yields null, and that config
     * gets no session.
     */
    private fun createChecker(type: Int): BaseCaptureSession? {
        return when (type) {
            1 -> HeadShakeStep()
            2 -> EyeBlinkStep()
            3 -> MouthOpenStep()
            4 -> GazeStep()
            5 -> HeadNodStep()
            else -> null
        }
    }

    fun submitImage(imageData: ByteArray, width: Int, height: Int) {
        if (listener != null && !enabled) {
            val msg = handler.obtainMessage()
            val imageFrame = ImageFrame(imageData, width, height, System.currentTimeMillis())
            msg.what = 1
            msg.obj = imageFrame
            handler.sendMessage(msg)
        }
    }

    fun initChecker(config: FaceCaptureConfig) {
        validator.initEngine(config)
        this.listener = config.listener
        val configs = config.images.toMutableList()
        var previous: BaseCaptureSession? = null
        configs.forEachIndexed { index, it ->
            val current = createChecker(it.type)
            current?.apply {
                setStepTimeout(config.stepTimeout)
                setValidator(validator)
                setTimeout(config.totalTimeout)
                // Per-step frame interval in milliseconds; for example, effectiveFrame 3 with
                // maxImageCount 10 gives 0.3 * 1000 = 300.
                val frameTime = (it.effectiveFrame * 1.0 / config.maxImageCount) * 1000L
                setFrameTime(frameTime.toLong())
                // 计算是否为首个步骤：当索引为size-1时为首个步骤
                val isFirstStep = index == configs.size - 1
                setFirstStep(isFirstStep)

                // 设置前一个Session，形成Session链
                if (previous != null) {
                    setPreviousSession(previous!!)
                }
            }
            // previous is overwritten even when current is null. An unknown type therefore leaves
            // the next step with no link, and an unknown last type or an empty image list makes
            // the !! below throw.
            previous = current
        }
        mChecker = previous!!
    }

    fun release() {
        // The engine release is posted before quitSafely, which still runs messages already due,
        // so it happens on the worker thread before the looper stops.
        handler.post { validator.release() }
        handlerThread.quitSafely()
    }

    fun stop() {
        mChecker.reset()
        enabled = false
    }



    inner class MessageCallback : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            val obj = msg.obj
            if (obj is ImageFrame) {
                // A valid frame, or a true result, drops every queued frame; a true result also
                // stops VideoManager.
                enabled = mChecker.processFrame(obj, listener)
                if (obj.isValid) {
                    handler.removeMessages(1)
                }
                if (enabled) {
                    handler.removeMessages(1)
                    VideoManager.getInstance().stop()
                }
            }
            return false
        }
    }

    companion object {
    }
}
