package com.evtanix.plat.kaihu.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChannelUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void channelWrittenIntoDownloadedApkIsReadBackAndApkStaysAZip() throws Exception {
        final File apk = zip(tmp.newFile("new.apk"), "old comment");
        ChannelUtil.writeChannel(apk, "store_12", "gupiaokaihu");

        Context installed = new android.content.ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageCodePath() {
                return apk.getPath();
            }
        };
        assertEquals("store_12", ChannelStore.readChannel(installed, "gupiaokaihu", "default"));
        assertEquals("default", ChannelUtil.getChannel(installed, "otherkey", "default"));
        ZipFile zf = new ZipFile(apk);
        assertEquals("gupiaokaihu=store_12", zf.getComment());
        assertEquals(1, zf.size());
        zf.close();
    }

    private static File zip(File file, String comment) throws Exception {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
        out.putNextEntry(new ZipEntry("classes.dex"));
        out.write(new byte[]{1, 2, 3});
        out.closeEntry();
        out.setComment(comment);
        out.close();
        return file;
    }
}
