/*
 * Passes a permission set only when the store has recorded, for each permission, the branch name
 * at the same position in this checker. saveBranchResults rebuilds the permission-to-branch map
 * from a permission array. PermissionRequester reads that map through getBranchResults after a
 * grant and appends each name with PermissionStore.addBranch, and matchesBranch later reads it
 * back.
 */
package com.evtanix.permission.requester.checker;

import android.content.Context;

import androidx.annotation.NonNull;

import com.evtanix.permission.requester.Permission;
import com.evtanix.permission.requester.PermissionScene;
import com.evtanix.permission.requester.utils.PermissionStore;

import java.util.HashMap;
import java.util.Map;
import java.util.List;

/**
 * 多分支权限检测器，检测各权限是否已记录对应的分支。
 */
public final class BranchChecker implements PermissionChecker {
    @NonNull
    private final PermissionScene[] branches;

    @NonNull
    private final Context context;

    /**
     * Empty until saveBranchResults runs, and each call replaces the map rather than adding to it.
     */
    private Map<String, String> branchResults = new HashMap<>();

    private BranchChecker(@NonNull Context context, @NonNull PermissionScene... branches) {
        this.branches = branches;
        this.context = context;
    }

    /**
     * 创建分支检测器
     */
    public static BranchChecker of(@NonNull Context context, @NonNull PermissionScene... branches) {
        // An empty branch list is rejected at creation with IllegalArgumentException.
        if (branches.length == 0) {
            throw new IllegalArgumentException("permissionBranch is empty!");
        }
        return new BranchChecker(context, branches);
    }

    /**
     * 校验该权限是否通过该分支
     */
    private boolean matchesBranch(@NonNull Context context, @NonNull String permission, PermissionScene branch) {
        List<String> scenes = PermissionStore.loadBranch(context, permission);
        // A permission may hold several recorded names, and one match with this branch is enough.
        return scenes.contains(branch.getName());
    }

    /**
     * 校验传入的权限是否通过分支
     */
    private boolean matchesAllBranches(@NonNull Context context, @NonNull String[] permissionArray, @NonNull PermissionScene[] branches) {
        // Pairs permission i with branch i, so branches must be at least as long as the array or
        // an ArrayIndexOutOfBoundsException follows; an empty array passes.
        for (int i = 0; i < permissionArray.length; i++) {
            if (!matchesBranch(context, permissionArray[i], branches[i])) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean check(@NonNull Permission permission) {
        return matchesAllBranches(context, permission.getPermissionArray(), branches);
    }

    @NonNull
    public Map<String, String> getBranchResults() {
        return branchResults;
    }

    /**
     * 保存各权限对应的分支
     */
    public void saveBranchResults(@NonNull String[] permissionArray) {
        // Unlike check, saving demands equal lengths and throws before the map is replaced.
        if (permissionArray.length != branches.length) {
            throw new IllegalArgumentException("permissionArray can't match the branch");
        }
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < permissionArray.length; i++) {
            map.put(permissionArray[i], branches[i].getName());
        }
        branchResults = map;
    }
}
