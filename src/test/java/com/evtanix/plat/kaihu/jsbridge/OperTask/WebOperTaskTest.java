package com.evtanix.plat.kaihu.jsbridge.OperTask;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebOperTaskTest {

    @Test
    public void shareActionsBuildShareTask() {
        Activity acti = Robolectric.buildActivity(Activity.class).setup().get();
        String req = "{\"handlerName\":\"jumpPage\",\"callbackId\":\"c1\",\"data\":{\"action\":\"WxPyShare\"}}";
        assertTrue(WebOperTask.createOperTask(req, acti, null) instanceof ShareTask);
        String other = "{\"handlerName\":\"getAppInfo\",\"callbackId\":\"c2\",\"data\":{}}";
        assertTrue(WebOperTask.createOperTask(other, acti, null) instanceof ThsOperTask);
    }
}
