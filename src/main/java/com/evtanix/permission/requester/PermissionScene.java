/*
 * Named tag for the situation a permission is requested in, with a few predefined scenes. create
 * always returns a new object and equals is not overridden, so scenes compare by identity.
 * DEFAULT, DEFAULT_ALIAS and DEFAULT_SECONDARY all carry the name "default" but are three
 * distinct, unequal objects.
 */
package com.evtanix.permission.requester;

import androidx.annotation.NonNull;

public final class PermissionScene {

    public static final PermissionScene DEFAULT = PermissionScene.create("default"); //default

    public static final PermissionScene CAPTURE = PermissionScene.create("capture");

    public static final PermissionScene SCAN_CODE = PermissionScene.create("scan_code");

    public static final PermissionScene ORC = PermissionScene.create("orc");

    public static final PermissionScene VIDEO = PermissionScene.create("video");

    public static final PermissionScene LIVE_DETECTION = PermissionScene.create("live_detection");

    public static final PermissionScene DEFAULT_ALIAS = PermissionScene.create("default"); //default

    public static final PermissionScene DEFAULT_SECONDARY = PermissionScene.create("default"); //default

    @NonNull
    private String name;

    private PermissionScene(@NonNull String name) {
        this.name = name;
    }

    @NonNull
    public String getName() {
        return name;
    }

    /**
     * Builds a new instance on each call, even for a name already used; compare getName() to match
     * scenes by name.
     */
    public static PermissionScene create(@NonNull String name) {
        return new PermissionScene(name);
    }

}
