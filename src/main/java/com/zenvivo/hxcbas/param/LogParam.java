/*
 * Kind-3 parameter describing one user event: an oid, an EventAction, a field map and a reportable
 * flag, plus the app key and channel read from EventTracker at construction. Creating one also
 * passes the oid and action to EventTracker.track, so construction has a side effect.
 * RequestFactory later turns it into a TrackInfoDetail and uses reportable to decide whether oid,
 * channel and app key get the SDK version prefix.
 */
package com.zenvivo.hxcbas.param;

import cbas.sdk.config.event.EventAction;

import com.zenvivo.hxcbas.core.EventTracker;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * 带 oid、动作与附加字段的上报参数
 */
public final class LogParam extends BaseParam {
    @NotNull
    private final String appKey;
    @NotNull
    private final String channel;
    @NotNull
    private Map<String, Object> logMap = new LinkedHashMap();
    @NotNull
    private EventAction action;
    @NotNull
    private String oid;
    private boolean reportable;

    public LogParam(int code, @NotNull String oid, @NotNull EventAction action, @NotNull Map<String, Object> logMap, boolean reportable) {
        super(code);
        Intrinsics.checkParameterIsNotNull(oid, "oid");
        Intrinsics.checkParameterIsNotNull(action, "action");
        Intrinsics.checkParameterIsNotNull(logMap, "logMap");

        EventTracker tracker = EventTracker.INSTANCE;
        // App key and channel are copied at construction; later changes in EventTracker do not
        // reach this object.
        this.appKey = tracker.getAppKey();
        this.channel = tracker.getChannel();
        this.oid = "";
        this.action = EventAction.CLICK;
        this.logMap = new LinkedHashMap();
        this.oid = oid;
        this.action = action;
        // The caller's map is kept as given, not copied, so later changes to it appear in the
        // built request.
        this.logMap = logMap;
        this.reportable = reportable;
        tracker.track(oid, action);
    }

    @NotNull
    public final EventAction getAction() {
        return this.action;
    }

    public final boolean isReportable() {
        return this.reportable;
    }

    @NotNull
    public final String getAppKey() {
        return this.appKey;
    }

    @NotNull
    public final String getChannel() {
        return this.channel;
    }

    @NotNull
    public final Map<String, Object> getLogMap() {
        return this.logMap;
    }

    @NotNull
    public final String getOid() {
        return this.oid;
    }

    @Override
    public int getKind() {
        return 3;
    }
}
