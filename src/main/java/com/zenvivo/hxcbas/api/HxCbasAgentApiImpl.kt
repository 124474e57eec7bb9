/*
 * Implements the event-capture agent interface, registered for ServiceLoader lookup through
 * AutoService. It delegates to CbasManager and to the per-app CbasProcessor that ConfigResolver
 * returns for a config id. init must run first, because it returns the id that the other calls
 * pass back.
 */
package com.zenvivo.hxcbas.api

import androidx.annotation.Keep
import com.google.auto.service.AutoService
import com.zenvivo.event_capture_api.interfaces.IHxCbasAgentApi
import com.zenvivo.hxcbas.manager.CbasManager
import com.zenvivo.hxcbas.manager.ConfigResolver
import com.zenvivo.hxcbas.param.LogParam
import event.capture.core.AppConfig
import event.capture.core.model.DawnEventModel
import event.capture.core.model.VideoRecordView
import kotlinx.coroutines.FlowPreview

@Keep
@AutoService(IHxCbasAgentApi::class)
class HxCbasAgentApiImpl : IHxCbasAgentApi {

    @FlowPreview
    override fun init(config: AppConfig): Int {
        return CbasManager.initialize(config)
    }

    override fun setUserId(configId: Int, uid: String) {
        // A config id of -1 means the app was not initialised, so the call is ignored.
        if (configId != -1) {
            val params = ConfigResolver.getProcessor(configId).dataCache
            params.userToken = uid
        }
    }

    override fun doDawnEvent(model: DawnEventModel) {
        throw NullPointerException()
    }

    override fun doEvent(model: VideoRecordView) {
        if (model.configId != -1) {
            val processor = ConfigResolver.getProcessor(model.configId)
            // The view's fields are copied into a LogParam, which is queued on that processor's
            // handler thread.
            processor.process(
                LogParam(
                    model.configId,
                    model.oid,
                    model.action,
                    model.logMap,
                    model.channel
                )
            )
        }
    }
}
