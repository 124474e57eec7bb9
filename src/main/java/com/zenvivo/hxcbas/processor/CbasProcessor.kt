/*
 * Runs one registered app's event pipeline. init registers the app key for a config id, installs
 * the log adapter and starts a dedicated HandlerThread, whose MessageHandler routes each BaseParam
 * to a controller by its kind. process is the single queuing entry point, used by the API layer,
 * the Timer task and the count watcher from startPolling.
 */
package com.zenvivo.hxcbas.processor

import android.os.HandlerThread
import android.os.Message
import com.zenvivo.hxcbas.config.ConfigParams
import com.zenvivo.hxcbas.log.CsvFormatStrategy
import com.zenvivo.hxcbas.log.CsvLogAdapter
import com.zenvivo.hxcbas.log.FormatLogAdapter
import com.zenvivo.hxcbas.log.LogAdapter
import com.zenvivo.hxcbas.log.Logger
import com.zenvivo.hxcbas.log.PrettyFormatStrategy
import com.zenvivo.hxcbas.manager.CbasManager
import com.zenvivo.hxcbas.param.BaseParam
import com.zenvivo.hxcbas.param.CloseParam
import com.zenvivo.hxcbas.upload.ConfigController
import com.zenvivo.hxcbas.upload.DataRecordController
import com.zenvivo.hxcbas.upload.MessageReporter
import com.zenvivo.hxcbas.upload.TokenController
import com.zenvivo.hxcbas.upload.TrackInfoUploader
import com.zenvivo.hxcbas.util.ConfigStore
import com.zenvivo.hxcbas.util.SdkCoroutineScope
import cbas.agent.core.option.SwitchState
import event.capture.core.AppConfig
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch

class CbasProcessor() {
    companion object {
    }

    private val scope = SdkCoroutineScope.INSTANCE.scope

    /**
     * Holds one collecting coroutine per upload type, so restarting polling for a type cancels its
     * previous watcher first.
     */
    private val pollJobs = mutableMapOf<Int, Job>()

    private var pollTimer: Timer? = null

    private var pollTask: PollTimerTask? = null

    /**
     * Runs on the Timer thread and only enqueues a CloseParam for this processor's config id; the
     * real work happens on the handler thread.
     */
    inner class PollTimerTask : TimerTask() {
        override fun run() {
            process(CloseParam(configId))
        }
    }
    var configId: Int = 0
        private set

    lateinit var config: AppConfig

    /**
     * HandlerThread
     */
    private lateinit var handler: MessageHandler

    /**
     * 内存中的配置缓存
     */
    var dataCache: ConfigParams = ConfigParams()
        private set

    var isEnabled = false
         set

    var isPaused = false
         set

    /**
     * Picks the adapter by SwitchState ordinal: ON prints formatted output, FILE writes CSV, and
     * any other value gets NoopController, which logs nothing.
     */
    private fun createLogStrategy(type: Int): LogAdapter {
        val strategy: LogAdapter = when (type) {
            SwitchState.ON.ordinal -> {
                val formatStrategy = PrettyFormatStrategy.newBuilder().tag("HX_CBAS").build()
                FormatLogAdapter(formatStrategy)
            }

            SwitchState.FILE.ordinal -> {
                val csvFormatStrategy = CsvFormatStrategy.newBuilder().tag("HX_CBAS").build()
                CsvLogAdapter(csvFormatStrategy)
            }

            else -> {
                //无打印控制器
                NoopController()
            }
        }
        return strategy
    }

    /**
     * 开启控制逻辑处理线程 负责打点数据的相关处理
     */
    private fun startHandlerThread() {
        // The thread name includes configId, so init must register the app before this runs.
        val handlerThread = HandlerThread("HX-CBAS-THREAD-$configId")
        handlerThread.start()
        //发送任务到子线程处理
        handler = MessageHandler(handlerThread.looper)
        //按kind注册对应的控制器
        handler.registerController(0, TokenController(this))
        handler.registerController(1, ConfigController(this))
        handler.registerController(3, DataRecordController(this))
        handler.registerController(2, TrackInfoUploader(this))
        handler.registerController(4, MessageReporter(this))
    }

    /**
     * delay is in milliseconds and serves as both the first delay and the period; Timer.schedule
     * rejects a non-positive period.
     */
    private fun restartTimer(delay: Long) {
        // Cancel the current timer and task if it exists
        pollTimer?.cancel()
        pollTimer?.purge()
        pollTimer = null
        pollTask?.cancel()
        pollTask = null
        // new poll timer task
        pollTimer = Timer()
        pollTask = PollTimerTask()
        pollTimer?.schedule(pollTask, delay, delay)
    }

    /**
     * 多App支持，注册唯一ID
     */
    fun init(cbasConfig: AppConfig): Int {
        // A repeated init overwrites config, resets dataCache and starts another handler thread.
        // Logger adapters are global, so the latest init's log mode applies to every processor.
        this.config = cbasConfig
        //初始化打印工具
        Logger.clearLogAdapters()
        Logger.addAdapter(createLogStrategy(cbasConfig.logMode))
        dataCache = ConfigParams()
        configId = ConfigStore.INSTANCE.registerApp(cbasConfig.appKey)
        startHandlerThread()
        return configId
    }

    fun process(model: BaseParam) {
        try {
            // Before init the handler does not exist, so events are silently discarded.
            if (!::handler.isInitialized) {
                return
            }
            val msg = Message.obtain().apply {
                obj = model
                what = MessageHandler.MSG_REPORT_LOG
            }
            // Blocking params jump ahead of everything already queued; all other params keep
            // arrival order.
            if (model.isBlocking) {
                handler.sendMessageAtFrontOfQueue(msg)
            } else {
                handler.sendMessage(msg)
            }
        } catch (e: Exception) {
            // config is assigned before handler in init, so it is set whenever this line is
            // reached.
            Logger.error("HxCbasProcessor process error ${config.appKey}: ${e.message}")
        }
    }

    fun sendHeartbeat() {
        process(CloseParam(configId))
    }

    /**
     *@description 用定时器轮询数据库的逻辑
     */
    @FlowPreview
    fun startPolling(uploadType: Int) {
        Logger.debug("Start of CBAS Upload Polling Function")
        // The stored entry's second value is the count threshold and its third is the interval in
        // seconds, so 30 gives a 30000 ms timer.
        val config = ConfigStore.INSTANCE.getConfig(config.appKey)
        val configUploadCount = config.second
        val configUploadTime = config.third
        restartTimer(configUploadTime * 1000L)
        pollJobs.remove(uploadType)?.cancel()
        pollJobs[uploadType] = scope.launch {
            CbasManager.eventRepository?.let { eventRepository ->
                eventRepository.observeCount(uploadType)
                    .filter {
                        // Counts below the threshold are dropped before debounce, so they never
                        // delay an upload. For example, with a threshold of 50, counts 50, 51 and
                        // 52 arriving within five seconds yield one emission of 52 after five
                        // quiet seconds.
                        it >= configUploadCount
                    }
                    // 一旦两次上传时间相差5s ，即被认为是新的事件，会触发新的collect函数
                    // 触发collect函数的事件即认为是有需要上传的事件
                    .debounce(5000)
                    .collect(object : FlowCollector<Int> {
                        override suspend fun emit(value: Int) {
                            Logger.debug("more than $configUploadCount cbas data at present type =  $uploadType")
                            // This CloseParam is built from the upload type, not from configId as
                            // in the timer task.
                            process(CloseParam(uploadType))
                        }
                    })
            }

        }
    }


    /**
     * Rejects every priority and tag, so this adapter prints nothing.
     */
    class NoopController() : FormatLogAdapter() {
        override fun isLoggable(priority: Int, tag: String?): Boolean = false
    }
}
