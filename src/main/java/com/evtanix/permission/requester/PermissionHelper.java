/*
 * Classifies runtime permissions for an activity as granted, denied, or denied without further
 * prompts. getPermissionStates checks each grant first and only asks isPermanentlyDenied about the
 * ones not granted. That check combines the platform's rationale flag with the status recorded
 * locally by PermissionStore.
 */
package com.evtanix.permission.requester;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.evtanix.permission.requester.utils.PermissionStore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionHelper {
    /**
     * 获取应用是否已被授权
     */
    public static boolean isPermissionGranted(@NonNull Context context, @NonNull String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 获取各权限的状态：已授权、拒绝或拒绝且不再提示
     */
    @NonNull
    public static Map<String, PermissionState> getPermissionStates(@NonNull Activity activity, @NonNull List<String> permissions) {
        // Each permission gets exactly one entry, so duplicates in the list collapse to a single
        // key and an empty list yields an empty map.
        Map<String, PermissionState> map = new HashMap<>();
        for (String permission : permissions) {
            if (isPermissionGranted(activity, permission)) {
                map.put(permission, PermissionState.GRANTED);
            } else {
                if (isPermanentlyDenied(activity, permission)) {
                    map.put(permission, PermissionState.DENIED_NOT_SHOW);
                } else {
                    map.put(permission, PermissionState.DENIED);
                }
            }
        }
        return map;
    }

    /**
     * 不需要显示请求理由，且本地记录的状态不为NOT_REQUEST时，返回真
     */
    private static boolean isPermanentlyDenied(@NonNull Activity activity, @NonNull String permission) {
        // shouldShowRequestPermissionRationale is false both before the first request and after a
        // don't-ask-again denial, so the stored status separates the two cases: only a permission
        // not recorded as NOT_REQUEST counts as permanently denied.
        return !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
                && !PermissionState.NOT_REQUEST.equals(PermissionStore.loadStatus(activity, permission));
    }
}
