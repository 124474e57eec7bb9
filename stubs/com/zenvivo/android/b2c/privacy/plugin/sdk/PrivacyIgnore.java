/*
 * Stand-in for the privacy-compliance SDK's marker annotation (classes the proxy leaves alone).
 */
package com.zenvivo.android.b2c.privacy.plugin.sdk;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface PrivacyIgnore {
}
