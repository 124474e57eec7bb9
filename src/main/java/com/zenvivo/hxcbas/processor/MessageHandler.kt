/*
 * Handles messages on the processor's HandlerThread, passing each MSG_REPORT_LOG BaseParam to the
 * ReportHandler registered for its kind.
 */
package com.zenvivo.hxcbas.processor

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.SparseArray
import com.zenvivo.hxcbas.param.BaseParam
import com.zenvivo.hxcbas.upload.ReportHandler

class MessageHandler(lopper: Looper) : Handler(lopper) {

    companion object {
        const val MSG_REPORT_LOG = 1
    }

    private val controllers = SparseArray<ReportHandler>()

    /**
     * The first controller registered for a kind wins; later registrations for the same kind are
     * ignored.
     */
    fun registerController(kind: Int, controllerI: ReportHandler) {
        if (controllers.indexOfKey(kind) < 0) {
            controllers.put(kind, controllerI)
        }
    }

    //what为事件，kind为bean类型
    override fun handleMessage(msg: Message) {
        when (msg.what) {
            MSG_REPORT_LOG -> {
                val input = msg.obj as BaseParam
                // A kind with no controller leaves the message unhandled, without an error.
                controllers[input.kind]?.handleReport(input)
            }
        }
    }
}
