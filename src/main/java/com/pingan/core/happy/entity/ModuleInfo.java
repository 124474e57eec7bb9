package com.pingan.core.happy.entity;

import java.io.File;

/**
 * A module unpacked under the webroot: its id and the folder its files sit in.
 */
public class ModuleInfo {

    private final String moduleId;
    private final String rootPath;

    public ModuleInfo(String moduleId, String rootPath) {
        this.moduleId = moduleId;
        this.rootPath = rootPath;
    }

    /** The path of a file of this module, given relative to its folder. */
    public String getAbsolutePath(String relativePath) {
        if (relativePath == null || relativePath.length() == 0) {
            return rootPath;
        }
        return new File(rootPath, relativePath).getAbsolutePath();
    }

    /** The path of a file named in the module manifest. */
    public String getFileAbsolutePath(String manifestKey) {
        return "file://" + getAbsolutePath(manifestKey);
    }
}
