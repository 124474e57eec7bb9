package com.evtanix.plat.kaihu.sdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.BaseActivity;
import com.evtanix.plat.kaihu.activity.BrowserActivity;
import com.evtanix.plat.kaihu.activity.FunctionActi;
import com.evtanix.plat.kaihu.manager.SessionManager;
import com.evtanix.plat.kaihu.sdk.util.FileUtils;
import com.evtanix.plat.kaihu.server.KaihuServer;
import com.evtanix.plat.kaihu.support.KaihuManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The sdk portal's account tab shows the size of the app's cached files and clears them; its rows
 * open the about page and the branch page the server's settings name. (Its portal, the sdk
 * MainActi, is not in the app and nothing hosts the tab: it runs here in a BaseActivity the way
 * its code expects.)
 */
@RunWith(RobolectricTestRunner.class)
public class CleanCacheFragmentTest {

    public static class Host extends BaseActivity {
        @Override
        public void initView(Bundle savedInstanceState) {
            super.initView(savedInstanceState);
            CleanCacheFragment tab = new CleanCacheFragment();
            tab.setBaseActivity(this);
            getSupportFragmentManager().beginTransaction().add(R.id.frame_content, tab, "zh").commitAllowingStateLoss();
        }
    }

    private ActivityController<Host> controller;

    @After
    public void tearDown() {
        controller.destroy();
        KaihuManager.release();
        SessionManager.reset();
    }

    /**
     * The app's own logs are part of the cache too and may be written again at any time: the
     * recording put there (2 MB) tells the sizes before and after apart.
     */
    @Test
    public void cacheIsClearedAndRowsOpenTheirPages() throws Exception {
        KaihuServer server = KaihuServer.startAndPoint();
        File audio = new File(FileUtils.getAppRootDir(RuntimeEnvironment.getApplication()), "audio");
        audio.mkdirs();
        File record = new File(audio, "a.amr");
        FileOutputStream out = new FileOutputStream(record);
        out.write(new byte[2 * 1024 * 1024]);
        out.close();
        controller = Robolectric.buildActivity(Host.class).setup();
        CleanCacheFragment tab = (CleanCacheFragment) controller.get().getSupportFragmentManager().findFragmentByTag("zh");
        TextView size = (TextView) tab.getView().findViewById(R.id.tv_cache_size);
        assertTrue(size.getText().toString(), size.getText().toString().endsWith("MB"));

        tab.getView().findViewById(R.id.rl_clean_cache).performClick();
        for (int i = 0; i < 100 && !"缓存已清除".equals(ShadowToast.getTextOfLatestToast()); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
        assertFalse(record.exists());
        assertFalse(size.getText().toString(), size.getText().toString().endsWith("MB"));
        assertFalse(tab.isLoading());

        tab.getView().findViewById(R.id.rl_describle).performClick();
        Intent about = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FunctionActi.class.getName(), about.getComponent().getClassName());
        // the settings the app loads with its broker list name the branch finder page
        KaihuManager.getInstance().loadConfig();
        for (int i = 0; i < 100 && KaihuManager.getInstance().getYybUrl() == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        tab.getView().findViewById(R.id.tv_yyb).performClick();
        Intent branch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), branch.getComponent().getClassName());
        assertEquals(server.getBaseUrl() + "yyb/index.html", branch.getStringExtra("url"));
    }
}
