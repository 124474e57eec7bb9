package com.pingan.core.happy.listener;

import com.pingan.core.happy.entity.ModuleInfo;

/** Told when a module file fails its check (type 2: the file was changed). */
public interface ModulesScanListener {
    void onModuleScanException(int type, String message, ModuleInfo moduleInfo, String fileUrl);
}
