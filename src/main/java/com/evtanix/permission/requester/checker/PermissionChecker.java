package com.evtanix.permission.requester.checker;

import androidx.annotation.NonNull;

import com.evtanix.permission.requester.Permission;

/**
 * 权限检测策略，使用者可以实现自己的检测逻辑。
 * 该库已经提供了两种检测策略GrantedChecker和BranchChecker，未设置时默认使用GrantedChecker。
 */
public interface PermissionChecker {

    /**
     * 返回true表示检测通过
     */
    boolean check(@NonNull Permission permission);
}
