package com.zenvivo.hxcbas.manager

import com.zenvivo.hxcbas.processor.CbasProcessor

/**
 * The processors of the registered apps, by the config id init gave them.
 */
object ConfigResolver {

    private val processors = HashMap<Int, CbasProcessor>()

    @Synchronized
    fun register(processor: CbasProcessor) {
        processors[processor.configId] = processor
    }

    @Synchronized
    fun getProcessor(configId: Int): CbasProcessor {
        return processors[configId] ?: throw IllegalArgumentException("no CBAS app registered under $configId")
    }

    @Synchronized
    fun getProcessors(): List<CbasProcessor> = processors.values.toList()
}
