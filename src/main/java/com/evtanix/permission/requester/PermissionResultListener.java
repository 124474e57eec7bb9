/*
 * Single-method callback that receives a PermissionResult.
 */
package com.evtanix.permission.requester;

import androidx.annotation.NonNull;

/**
 * PermissionResultListener
 */
public interface PermissionResultListener {
    void onResult(@NonNull PermissionResult result);
}
