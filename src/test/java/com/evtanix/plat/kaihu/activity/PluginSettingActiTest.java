/*
 * Writes a 2 MB file under the app root's audio folder before the settings page is created, so the
 * cache size shown on setup is in MB. Tapping the cache row must delete that file, toast 缓存清理完成
 * and show a size that no longer ends in MB. Tapping the download row must show a dialog, which
 * its negative button closes. The controller is kept in a field so tearDown can destroy the page.
 */
package com.evtanix.plat.kaihu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.sdk.util.FileUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/** Settings: the cache row clears the cached files and shows the new size; the download row asks first. */
@RunWith(RobolectricTestRunner.class)
public class PluginSettingActiTest {

    private ActivityController<PluginSettingActi> controller;

    @After
    public void tearDown() {
        controller.destroy();
    }

    @Test
    public void cacheRowClearsAndDownloadRowAsks() throws Exception {
        // The controller is built but not yet set up, so the file already exists when the page
        // first measures the cache.
        controller = Robolectric.buildActivity(PluginSettingActi.class);
        File audio = new File(FileUtils.getAppRootDir(controller.get()), "audio");
        audio.mkdirs();
        File record = new File(audio, "a.amr");
        FileOutputStream out = new FileOutputStream(record);
        // 2 × 1024 × 1024 zero bytes is 2 MB, which makes the shown size end in MB.
        out.write(new byte[2 * 1024 * 1024]);
        out.close();
        PluginSettingActi acti = controller.setup().get();
        TextView size = acti.findViewById(R.id.tv_cache_size);
        assertTrue(size.getText().toString(), size.getText().toString().endsWith("MB"));

        acti.findViewById(R.id.clear_cache_view).performClick();
        // The clear may finish later, so this polls up to 100 rounds of 100 ms idle plus a 50 ms
        // sleep for the completion toast.
        for (int i = 0; i < 100 && !"缓存清理完成".equals(ShadowToast.getTextOfLatestToast()); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertEquals("缓存清理完成", ShadowToast.getTextOfLatestToast());
        assertFalse(record.exists());
        assertFalse(size.getText().toString(), size.getText().toString().endsWith("MB"));
        // isLoading false shows the page left no loading state on once clearing was done.
        assertFalse(acti.isLoading());

        acti.findViewById(R.id.download_app_view).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_negative).performClick();
        assertFalse(dialog.isShowing());
    }
}
