/*
 * Summarises a map of per-permission states into flags computed once in the constructor. The flags
 * record whether all entries are GRANTED, all DENIED or all DENIED_NOT_SHOW, and whether any entry
 * is DENIED_NOT_SHOW.
 */
package com.evtanix.permission.requester;

import androidx.annotation.NonNull;

import java.util.Map;

public final class PermissionResult {
    @NonNull
    private final Map<String, PermissionState> permissionMap;
    private boolean allGranted = false;
    private boolean allDenied = false;
    private boolean allNotShown = false;
    private boolean anyNotShown = false;

    private PermissionResult(@NonNull Map<String, PermissionState> permissionMap) {
        // The reference is stored, not copied, so the flags reflect the map's contents at
        // construction time only.
        this.permissionMap = permissionMap;
        computeStatus(permissionMap);
    }

    private void computeStatus(@NonNull Map<String, PermissionState> permissionMap) {
        // allMatchState is vacuously true for an empty map, so an empty result sets allGranted,
        // allDenied and allNotShown together while anyNotShown stays false.
        if (allMatchState(permissionMap, PermissionState.GRANTED)) {
            setAllGranted(true);
        } else {
            setAllGranted(false);
        }

        if (allMatchState(permissionMap, PermissionState.DENIED)) {
            setAllDenied(true);
        } else {
            setAllDenied(false);
        }

        // 权限不再显示提示
        if (allMatchState(permissionMap, PermissionState.DENIED_NOT_SHOW)) {
            setAllNotShown(true);
        } else {
            setAllNotShown(false);
        }

        // Mixed results, such as one GRANTED and one DENIED_NOT_SHOW, leave every all-flag false
        // but set anyNotShown.
        if (containsState(permissionMap, PermissionState.DENIED_NOT_SHOW)) {
            setAnyNotShown(true);
        } else {
            setAnyNotShown(false);
        }
    }

    private boolean containsState(@NonNull Map<String, PermissionState> permissionMap, @NonNull PermissionState state) {
        for (Map.Entry<String, PermissionState> entry : permissionMap.entrySet()) {
            if (entry.getValue() == state) {
                return true;
            }
        }
        return false;
    }

    private boolean allMatchState(@NonNull Map<String, PermissionState> permissionMap, @NonNull PermissionState state) {
        for (Map.Entry<String, PermissionState> entry : permissionMap.entrySet()) {
            if (entry.getValue() != state) {
                return false;
            }
        }
        return true;
    }

    public static PermissionResult of(@NonNull Map<String, PermissionState> permissionResults) {
        return new PermissionResult(permissionResults);
    }

    public boolean isAllGranted() {
        return allGranted;
    }

    void setAllNotShown(boolean allNotShown) {
        this.allNotShown = allNotShown;
    }

    void setAllDenied(boolean allDenied) {
        this.allDenied = allDenied;
    }

    void setAllGranted(boolean allGranted) {
        this.allGranted = allGranted;
    }

    void setAnyNotShown(boolean anyNotShown) {
        this.anyNotShown = anyNotShown;
    }
}
