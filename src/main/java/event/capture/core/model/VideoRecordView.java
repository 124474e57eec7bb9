package event.capture.core.model;

import cbas.sdk.config.event.EventAction;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One tracked event for HxCbasAgentProvider.doEvent: the tracker id from init, the element id
 * (oid), the action, extra fields, and whether its ids carry the SDK version prefix (channel).
 */
public class VideoRecordView {
    private final int configId;
    private final String oid;
    private final EventAction action;
    private final Map<String, Object> logMap;
    private final boolean channel;

    public VideoRecordView(int configId, String oid, EventAction action, Map<String, Object> logMap, boolean channel) {
        this.configId = configId;
        this.oid = oid;
        this.action = action;
        this.logMap = logMap != null ? logMap : new LinkedHashMap<String, Object>();
        this.channel = channel;
    }

    public int getConfigId() {
        return configId;
    }

    public String getOid() {
        return oid;
    }

    public EventAction getAction() {
        return action;
    }

    public Map<String, Object> getLogMap() {
        return logMap;
    }

    public boolean getChannel() {
        return channel;
    }
}
