/*
 * Stand-in for the privacy-compliance SDK's host hook: the app tells the proxy which package names
 * it may query and hands it the Android id.
 */
package com.zenvivo.android.b2c.privacy.provider;

public interface ExternalPrivacy {
    boolean allowPackageName(String packageName);

    String getAndroidId();
}
