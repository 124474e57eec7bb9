/*
 * Flat copy of a Permission's title, description and permission array in a form Gson can store.
 * capture takes the copy and toPermission rebuilds a Permission through its Builder. The Text
 * fields go through GenericJsonAdapter, which picks StringResText or StringText by the "textRes"
 * key.
 */
package com.evtanix.permission.requester.utils;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.evtanix.permission.requester.Permission;
import com.evtanix.permission.requester.text.Text;

public class PermissionSnapshot {

    @SerializedName("titleText")
    @NonNull
    private final Text titleText;

    @SerializedName("contentText")
    @NonNull
    private final Text contentText;

    @SerializedName("permissionArray")
    @NonNull
    private final String[] permissionArray;

    private PermissionSnapshot(@NonNull Permission permission) {
        this.titleText = permission.getTitle();
        this.contentText = permission.getDescription();
        this.permissionArray = permission.getPermissionArray();
    }

    public static PermissionSnapshot capture(@NonNull Permission block) {
        return new PermissionSnapshot(block);
    }

    public Permission toPermission() {
        // Only these three values are carried into the rebuilt Permission.
        return new Permission.Builder(permissionArray)
                .setTitle(titleText)
                .setDescription(contentText)
                .build();
    }
}
