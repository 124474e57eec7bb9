// Stand-in for the PersistentCookieJar library (com.github.franmontiel:PersistentCookieJar, served
// only by JitPack): a cookie jar that can be emptied.
package com.franmontiel.persistentcookiejar;

import okhttp3.CookieJar;

public interface ClearableCookieJar extends CookieJar {

    void clearSession();

    void clear();
}
