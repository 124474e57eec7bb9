package com.evtanix.permission.requester;

import androidx.annotation.NonNull;

/**
 * State of one permission. PermissionStore keeps it by ordinal.
 */
public enum PermissionState {
    GRANTED,
    DENIED,
    DENIED_NOT_SHOW,
    NOT_REQUEST,
    PURPOSE_DENIED;

    /**
     * An ordinal out of range reads as NOT_REQUEST.
     */
    @NonNull
    public static PermissionState fromOrdinal(int ordinal) {
        PermissionState[] values = values();
        if (ordinal < 0 || ordinal >= values.length) {
            return NOT_REQUEST;
        }
        return values[ordinal];
    }
}
