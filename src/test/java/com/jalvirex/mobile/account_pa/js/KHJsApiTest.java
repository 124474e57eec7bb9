/*
 * Drives the JavaScript bridge that MainActivity registers on its web view as "jsObj". After
 * KaihuServer.startAndPoint() runs and the activity starts with ownerId "jykh", the test calls
 * iConfirm the way page script would. It then clicks the dialog's "确定" button and checks that the
 * first callback name was evaluated as "onYes()" and that the dialog closed.
 */
package com.jalvirex.mobile.account_pa.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.evtanix.plat.kaihu.server.KaihuServer;
import com.jalvirex.mobile.account_pa.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class KHJsApiTest {

    @Test
    public void confirmButtonRunsTheSuccessCallbackAndClosesTheDialog() throws Exception {
        KaihuServer.startAndPoint();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("ownerId", "jykh");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        KHJsApi api = (KHJsApi) shadowOf(activity.mWebView).getJavascriptInterface("jsObj");

        api.iConfirm("onYes", "onNo", "{\"content\":\"继续吗\"}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ArrayList<View> confirm = new ArrayList<>();
        // The button is found by its visible label, so this depends on that exact text; get(0)
        // takes the first view that matches.
        dialog.getWindow().getDecorView().findViewsWithText(confirm, "确定", View.FIND_VIEWS_WITH_TEXT);
        confirm.get(0).performClick();
        // Runs what the click posted to the main looper, so the script evaluation and the
        // dismissal happen before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("onYes()", shadowOf(activity.mWebView).getLastEvaluatedJavascript());
        assertFalse(dialog.isShowing());
    }
}
