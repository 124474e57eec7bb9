/*
 * Opens the file picked from a list dialog on the config screen. The chosen index picks a name
 * from fileNames, which is resolved inside directory and passed to FileIntents.viewHtmlFile.
 */
package com.evtanix.plat.kaihu.activity;

import android.annotation.TargetApi;

import com.evtanix.plat.kaihu.util.FileIntents;
import com.evtanix.plat.kaihu.view.ListPickerDialog;

import java.io.File;
import java.util.List;

/**
 * Config 界面文件列表选择
 */
class FileItemClickListener implements ListPickerDialog.OnIndexSelectedListener {

    final ConfigActivity activity;

    final File directory;

    final List fileNames;

    FileItemClickListener(ConfigActivity base, File dir, List files) {
        activity = base;
        directory = dir;
        fileNames = files;
    }

    @Override
    @TargetApi(24)
    public void onIndexSelected(int index) {
        // Because the list is raw, each entry must be a String, and an index outside the list
        // throws.
        File file = new File(directory, (String) fileNames.get(index));

        FileIntents.viewHtmlFile(activity.that, file);
    }
}
