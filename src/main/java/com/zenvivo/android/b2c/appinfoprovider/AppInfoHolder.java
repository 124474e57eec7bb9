/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.zenvivo.android.b2c.appinfoprovider;

class AppInfoHolder {}
