package com.evtanix.plat.kaihu.jump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.evtanix.plat.kaihu.activity.BrowserActivity;
import com.evtanix.plat.kaihu.activity.KaihuListActi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class JumpTest {

    @Test
    public void bareUrlOpensBrowser() {
        Application app = RuntimeEnvironment.getApplication();
        Jump jump = Jump.fromUrl("https://kaihu.example/guide");
        assertTrue(jump instanceof BrowserJump);
        assertEquals("https://kaihu.example/guide", ((BrowserJump) jump).getUrl());
        final boolean[] ok = new boolean[1];
        jump.perform(app, new JumpCallback() {
            @Override
            public void onSuccess() {
                ok[0] = true;
            }

            @Override
            public void onFailure() {
            }
        });
        assertTrue(ok[0]);
        Intent started = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void caretPairsPickTheRoute() {
        assertTrue(Jump.fromUrl("action=ymtz^webid=PageQsDetail^QsID=12") instanceof QsDetailJump);
        assertTrue(Jump.fromUrl("action=jumpThs&webid=home") instanceof TabJump);
        assertNull(Jump.fromUrl("action=other^webid=2804"));
    }

    @Test
    public void kaihuListJumpOpensList() {
        Application app = RuntimeEnvironment.getApplication();
        new KaihuListJump().perform(app, null);
        Intent started = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(KaihuListActi.class.getName(), started.getComponent().getClassName());
    }
}
