/*
 * Accepts any file whose name contains the given text anywhere, so ".apk" also matches
 * "a.apk.tmp".
 */
package com.evtanix.plat.kaihu.download;

import java.io.File;
import java.io.FilenameFilter;

final class NameContainsFilter implements FilenameFilter {
    final String suffix;

    NameContainsFilter(String suffix) {
        this.suffix = suffix;
    }

    @Override
    public boolean accept(File dir, String name) {
        return name.contains(suffix);
    }
}
