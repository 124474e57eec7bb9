/*
 * Forwards event-capture calls to the first IHxCbasAgentApi implementation that ServiceLoader
 * finds. The lookup runs once, when the object is first used. With no implementation, every call
 * does nothing and init returns 0.
 */
package com.zenvivo.event_capture_api.provider

import androidx.annotation.Keep
import com.zenvivo.event_capture_api.interfaces.IHxCbasAgentApi
import event.capture.core.AppConfig
import event.capture.core.model.DawnEventModel
import event.capture.core.model.VideoRecordView
import java.util.ServiceLoader

@Keep
object HxCbasAgentProvider {

    private var myService: IHxCbasAgentApi? = null

    init {
        val service = ServiceLoader.load(
            IHxCbasAgentApi::class.java,
            IHxCbasAgentApi::class.java.classLoader
        )
        // no implementation on the classpath leaves the service unset
        if (service.iterator().hasNext()) {
            myService = service.iterator().next()
        }
    }

    /**
     * The Elvis operator returns 0 when no service was loaded.
     */
    fun init(config: AppConfig) = myService?.init(config) ?: 0

    fun doEvent(model: VideoRecordView) {
        myService?.doEvent(model)
    }

    /**
     * This overload chooses by model type: a DawnEventModel goes to doDawnEvent, not doEvent.
     */
    fun doEvent(model: DawnEventModel) {
        myService?.doDawnEvent(model)
    }

    fun setUserId(i: Int, uid: String) {
        myService?.setUserId(i, uid)
    }
}
