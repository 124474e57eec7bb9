/*
 * Passes a Permission only when an equal one appears in the list loaded from PermissionStore,
 * which PermissionRequester writes after every entry of a GrantedChecker request is granted.
 */
package com.evtanix.permission.requester.checker;

import android.content.Context;

import androidx.annotation.NonNull;

import com.evtanix.permission.requester.Permission;
import com.evtanix.permission.requester.utils.PermissionStore;

import java.util.List;

/**
 * 权限通过检测器，检测本地是否已记录该权限已被授权
 * 适用于只需要检测是否已被获取，而不需要分支检测的情况
 */
public final class GrantedChecker implements PermissionChecker {

    @NonNull
    private final Context context;

    private GrantedChecker(@NonNull Context context) {
        this.context = context;
    }

    public static GrantedChecker of(@NonNull Context context) {
        return new GrantedChecker(context);
    }

    private boolean containsPermission(@NonNull Context context, @NonNull Permission permission) {
        List<Permission> set = PermissionStore.loadPermissions(context);
        for (Permission inner : set) {
            // Matching uses Permission.equals, so the stored entry must compare equal to the whole
            // set being checked rather than merely overlap it.
            if (inner.equals(permission)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean check(@NonNull Permission permission) {
        return containsPermission(context, permission);
    }
}
