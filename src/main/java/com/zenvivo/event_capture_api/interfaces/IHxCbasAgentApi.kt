/*
 * Declares the calls an event-capture agent must provide: init with a configuration returning an
 * Int, two event-record calls, user identification, and a KEY constant.
 */
package com.zenvivo.event_capture_api.interfaces

import androidx.annotation.Keep
import event.capture.core.AppConfig
import event.capture.core.model.DawnEventModel
import event.capture.core.model.VideoRecordView

@Keep
interface IHxCbasAgentApi {
    fun init(config: AppConfig): Int
    fun doEvent(model: VideoRecordView)
    fun doDawnEvent(model: DawnEventModel)
    fun setUserId(userId: Int, uid: String)

    companion object {
        const val KEY = "iHxCbasAgent"
    }
}
