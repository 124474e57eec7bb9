package com.base.task.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContextTaskCallbackTest {

    @Test
    public void taskReportFromWorkerReachesHandleMessageOnMainThread() throws Exception {
        final List<Object> got = new ArrayList<>();
        final ContextTaskCallback callback = new ContextTaskCallback(RuntimeEnvironment.getApplication()) {
            @Override
            public void onSuccess(int what, int taskId, Object obj) {
                got.add(Looper.myLooper() == Looper.getMainLooper() ? what + ":" + taskId + ":" + obj : "off main");
            }
        };
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onTaskMessage(4097, 7, 1, 0, "questions");
            }
        });
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, got.size());
        assertEquals("4097:7:questions", got.get(0));
    }

    @Test
    public void stringErrorIsToastedWithoutItsPrefixOtherErrorsAreNot() {
        TaskHandlerProbe callback = new TaskHandlerProbe();
        callback.onTaskError(-1, 3, 1, 0, 404);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());

        callback.onTaskError(-1, 3, 1, 0, "toast&网络超时");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("网络超时", ShadowToast.getTextOfLatestToast());
    }

    private static class TaskHandlerProbe extends com.common.base.task.BaseTaskHandler {
        TaskHandlerProbe() {
            super(RuntimeEnvironment.getApplication());
        }
    }
}
