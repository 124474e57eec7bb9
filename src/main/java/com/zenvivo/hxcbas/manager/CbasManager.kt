package com.zenvivo.hxcbas.manager

import com.zenvivo.hxcbas.config.ActivityLifecycleTracker
import com.zenvivo.hxcbas.core.EventTracker
import com.zenvivo.hxcbas.database.EventRepository
import com.zenvivo.hxcbas.database.HxCbasDatabaseProvider
import com.zenvivo.hxcbas.param.ResetParam
import com.zenvivo.hxcbas.processor.CbasProcessor
import com.zenvivo.hxcbas.util.ConfigStore
import event.capture.core.AppConfig
import kotlinx.coroutines.FlowPreview

/**
 * Sets up the analytics SDK for an app: the settings store, the event table, one processor per
 * app key (which fetches its token and config and uploads the stored events by count or timer).
 */
class CbasManager {
    companion object {
        @JvmStatic
        var eventRepository: EventRepository? = null
            private set

        private var lifecycleRegistered = false

        @FlowPreview
        @JvmStatic
        @Synchronized
        fun initialize(config: AppConfig): Int {
            val application = config.application
            ConfigStore.INSTANCE.init(application)
            if (eventRepository == null) {
                eventRepository = EventRepository(HxCbasDatabaseProvider.INSTANCE.getDatabase(application))
            }
            EventTracker.INSTANCE.setup(config.appKey, application.packageName)
            if (!lifecycleRegistered) {
                application.registerActivityLifecycleCallbacks(ActivityLifecycleTracker())
                lifecycleRegistered = true
            }
            val processor = CbasProcessor()
            val configId = processor.init(config)
            ConfigResolver.register(processor)
            // the access token first; its answer asks for the config when the versions differ
            processor.process(ResetParam(configId))
            processor.startPolling(configId)
            return configId
        }

        /**
         * The app went to the background: every app's stored events are uploaded now.
         */
        @JvmStatic
        fun onAppBackground() {
            for (processor in ConfigResolver.getProcessors()) {
                processor.sendHeartbeat()
            }
        }
    }
}
