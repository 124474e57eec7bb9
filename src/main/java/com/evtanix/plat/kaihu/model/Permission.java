/*
 * Lists the runtime permissions the app asks for, each with its manifest name, a display
 * description and whether it is optional. checkGranted and checkShouldShowRationale ask the system
 * about the given Context or Activity. hasNotDenied and hasNotShownRationale are mutable flags
 * held on the shared enum constants, so any caller that sets them changes them for the whole
 * process until they are set again.
 */
package com.evtanix.plat.kaihu.model;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public enum Permission {
    /**
     * Location, phone state and storage are optional; camera and microphone are not.
     */
    LOCATION(Manifest.permission.ACCESS_FINE_LOCATION, "定位", true),
    PHONE_STATE(Manifest.permission.READ_PHONE_STATE, "获取手机信息", true),
    CAMERA(Manifest.permission.CAMERA, "相机", false),
    RECORD_AUDIO(Manifest.permission.RECORD_AUDIO, "录音", false),
    EXTERNAL_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE, "读写手机存储", true);

    /**
     * Manifest permission string handed to both system checks.
     */
    private final String name;
    //权限描述
    private final String desprition;
    //是否可选
    private final boolean optional;
    /**
     * Both flags start as true.
     */
    private boolean hasNotShownRationale = true;
    private boolean hasNotDenied = true;

    static {
        // Runs once, when the enum class is initialized, and sets both flags on every constant to
        // true.
        for (Permission p : Permission.values()) {
            p.setHasNotDenied(true);
            p.setHasNotShownRationale(true);
        }
    }

    Permission(String name, String desprition, boolean optional) {
        this.name = name;
        this.desprition = desprition;
        this.optional = optional;
    }

    //检验权限是否被允许
    public boolean checkGranted(Context context) {
        // Any result other than PERMISSION_GRANTED, such as a denial, yields false.
        return PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, name);
    }

    public boolean checkShouldShowRationale(Activity activity) {
        // The support library answers this per activity; it is usually true after the user has
        // denied the permission once.
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, name);
    }

    public String getDesprition() {
        return desprition;
    }

    public String getName() {
        return name;
    }

    public boolean isHasNotDenied() {
        return hasNotDenied;
    }

    public boolean isHasNotShownRationale() {
        return hasNotShownRationale;
    }

    public boolean isOptional() {
        return optional;
    }

    public void setHasNotDenied(boolean hasNotDenied) {
        this.hasNotDenied = hasNotDenied;
    }

    public void setHasNotShownRationale(boolean hasNotShownRationale) {
        this.hasNotShownRationale = hasNotShownRationale;
    }

    @Override
    public String toString() {
        return "Permission{" +
                "name='" + name + '\'' +
                ", desprition='" + desprition + '\'' +
                ", optional=" + optional +
                ", hasNotShownRationale=" + hasNotShownRationale +
                ", hasNotDenied=" + hasNotDenied +
                '}';
    }
}
