/*
 * Turns each report into request JSON, using the processor's cached config, and stores it as a
 * CbasDataEntity in the event repository along with the report code and the current time. No
 * network call is made in this class. handleReport simply calls recordData.
 */
package com.zenvivo.hxcbas.upload;

import com.zenvivo.hxcbas.config.ConfigParams;
import com.zenvivo.hxcbas.log.Logger;
import com.zenvivo.hxcbas.manager.CbasManager;
import com.zenvivo.hxcbas.database.EventRepository;
import com.zenvivo.hxcbas.database.entity.CbasDataEntity;
import com.zenvivo.hxcbas.param.BaseParam;
import com.zenvivo.hxcbas.param.RequestFactory;
import com.zenvivo.hxcbas.processor.CbasProcessor;
import com.zenvivo.hxcbas.util.JsonUtils;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class DataRecordController implements ReportHandler {

    private final CbasProcessor processor;

    @Override
    public void handleReport(@NotNull BaseParam paramModel) {
        Intrinsics.checkNotNullParameter(paramModel, "paramModel");
        if (this.recordData(paramModel)) {
        }

    }

    /**
     * Builds the request model through RequestFactory from the report and the cached ConfigParams,
     * then serializes it with the processor.
     */
    public boolean recordData(@NotNull BaseParam paramModel) {
        Intrinsics.checkNotNullParameter(paramModel, "paramModel");
        ConfigParams configParams = this.processor.getDataCache();
        Object requestModel = RequestFactory.INSTANCE.buildRequest(paramModel, configParams);

        String recordText = JsonUtils.INSTANCE.toJson(requestModel, this.processor);

        Logger.debug("DataRecord : \n" + recordText);

        // Null or empty JSON is not stored. Nothing is inserted either when CbasManager has no
        // event repository.
        if (recordText != null && recordText.length() != 0) {
            EventRepository eventRepository = CbasManager.Companion.getEventRepository();
            if (eventRepository != null) {
                // Passes null as the first constructor argument and System.currentTimeMillis() as
                // the record time.
                eventRepository.insertEvent(new CbasDataEntity(null, paramModel.getCode(), recordText,
                        System.currentTimeMillis()));
            }
        }
        return false;
    }

    public DataRecordController(@NotNull CbasProcessor processor) {
        Intrinsics.checkNotNullParameter(processor, "processor");
        this.processor = processor;
    }

}
