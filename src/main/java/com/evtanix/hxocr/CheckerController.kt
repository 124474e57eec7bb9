/*
 * Runs recognition off the main thread: frames given to checkFrame or checkOnce are wrapped with a
 * timestamp and queued to a dedicated HandlerThread, where MessageCallback passes them to the
 * Recognizer. init must run first because it sets the lateinit recognizer and listeners, and start
 * must follow to clear idle before checkFrame queues anything. In continuous checking, the
 * recognizer's return value becomes the new idle flag, so once it returns true the remaining
 * queued frames are discarded until start is called again. pendingCount caps the backlog by
 * dropping frames.
 */
package com.evtanix.hxocr

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import com.evtanix.hxocr.camera.Logger
import com.evtanix.hxocr.chain.OnceResultListener
import com.evtanix.hxocr.chain.Recognizer
import com.evtanix.hxocr.chain.ResultListener
import com.evtanix.hxocr.model.ImageModel
import java.util.concurrent.atomic.AtomicInteger

class CheckerController {
    private lateinit var checker: Recognizer
    private var faceStateChecker = FaceStateChecker()
    /**
     * Starts true so checkFrame ignores frames until start; afterwards it is written on the
     * handler thread from each recognize result.
     */
    private var idle = true
    private val thread = HandlerThread("checkFace")
    private val handler: Handler
    private lateinit var listener: ResultListener
    private lateinit var onceCheckListener: OnceResultListener
    /**
     * Frames queued but not yet handled: incremented in checkFrame, decremented after each
     * recognize call.
     */
    private val pendingCount: AtomicInteger = AtomicInteger()

    // 1 = continuous checking, 2 = single check
    var mode = 1
        private set

    init {
        thread.start()
        handler = Handler(thread.looper, MessageCallback())
    }

    fun checkFrame(imageData: ByteArray, imageWidth: Int, imageHeight: Int) {
        if (listener == null || idle) return
        // Drop frames while too many are still queued
        if (pendingCount.get() > 5) {
            return
        }
        val message = handler.obtainMessage()
        val imageModel = ImageModel(imageData, imageWidth, imageHeight, System.currentTimeMillis())
        message.what = ACTION_CHECK
        message.obj = imageModel
        handler.sendMessage(message)
        pendingCount.getAndIncrement()
    }

    /**
     * Not gated by idle or pendingCount, so a single check is queued even before start.
     */
    fun checkOnce(imageData: ByteArray, imageWidth: Int, imageHeight: Int) {
        Logger.debug("CheckerController checkOnce ")
        if (listener == null) return
        val message = handler.obtainMessage()
        val imageModel = ImageModel(imageData, imageWidth, imageHeight, System.currentTimeMillis())
        message.what = ACTION_CHECK_ONCE
        message.obj = imageModel
        handler.sendMessage(message)
    }

    fun init(config: OcrConfig) {
        faceStateChecker.init(config)
        listener = config.listener
        onceCheckListener = config.onceListener
        // The recognizer is rebuilt on every init from the state checker and timeout; strict mode
        // turns on its verify requirement.
        checker = Recognizer(faceStateChecker, config.timeoutMillis)
        checker.setRequireVerify(config.isStrictMode)
        pendingCount.set(0)
    }

    fun release() {
        idle = true
        handler.removeMessages(ACTION_CHECK)
        // quitSafely handles messages already due and then stops the looper; the thread is only
        // started in the init block, so this instance processes no messages after release.
        thread.quitSafely()
        faceStateChecker.release()
    }

    fun start(continued: Boolean) {
        checker.reset()
        idle = false
        pendingCount.set(0)
        // mode is read on the handler thread and passed to both recognize and recognizeOnce.
        mode =
            if (continued) 1 else 2
    }

    inner class MessageCallback : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            if (msg.what == ACTION_CHECK) {
                val any = msg.obj
                if (any is ImageModel) {
                    // A true result means checking has ended, which also makes checkFrame stop
                    // queueing new frames.
                    idle = checker.recognize(
                        any.imageData,
                        any.width,
                        any.height,
                        any.timestamp,
                        mode,
                        listener
                    )
                    // Decremented only for ImageModel payloads, which checkFrame always sends.
                    pendingCount.decrementAndGet()
                    if (idle) {
                        handler.removeMessages(ACTION_CHECK)
                    }
                }
            }

            if (msg.what == ACTION_CHECK_ONCE) {
                val any = msg.obj
                if (any is ImageModel) {
                    checker.recognizeOnce(
                        any.imageData,
                        any.width,
                        any.height,
                        any.timestamp,
                        mode,
                        onceCheckListener
                    )
                    Logger.debug("CheckerController checkOnce handleMessage")
                    // Only one single-check request is served; any others already queued are
                    // dropped.
                    handler.removeMessages(ACTION_CHECK_ONCE)
                }
            }

            // Returning false lets the Handler go on to its own handleMessage, which does nothing
            // for a plain Handler.
            return false
        }
    }

    companion object {
        const val ACTION_CHECK = 1
        const val ACTION_CHECK_ONCE = 2
    }
}
