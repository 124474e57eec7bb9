/*
 * Runs the OCR page's success path without a camera frame. The camera permission is granted and
 * the page is built from createIntent. A MessageHandler filtered to message 16901 is registered on
 * the shared MessageCenter. A CardInfoModel filled by reflection is wrapped in an OcrResult and
 * passed to onSuccess. Once the main looper is idled, the JSONObject the handler caught must carry
 * the name, ID number and address, and the page must be finishing.
 */
package com.evtanix.plat.kaihu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;

import com.evtanix.hxocr.model.OcrResult;
import com.evtanix.ocr.core.CardInfoModel;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

import message.bus.core.base.handler.center.MessageCenter;
import message.bus.core.base.handler.center.MessageHandler;

/** ID-card OCR: a recognised front side is handed back as result 16901 and the page closes. */
@RunWith(RobolectricTestRunner.class)
public class ThsOcrActivityTest {

    /** A device process always has a default uncaught-exception handler; BaseActivity reads it. */
    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace());
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void recognisedCardIsHandedBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ThsOcrActivity acti = Robolectric.buildActivity(ThsOcrActivity.class,
                ThsOcrActivity.createIntent(app, true, true, 1)).setup().get();

        // A one-element array lets the anonymous handler store the object it receives where the
        // test body can read it.
        final JSONObject[] got = new JSONObject[1];
        MessageHandler handler = new MessageHandler() {
            @Override
            public void handleMessage(int msgid, int arg1, int arg2, Object obj) {
                got[0] = (JSONObject) obj;
            }
        };
        // Only message 16901 reaches this handler; other traffic on the shared center is ignored.
        handler.addFilterMessage(16901);
        MessageCenter.getInstance().addListener(handler);
        try {
            CardInfoModel card = new CardInfoModel();
            set(card, "name", "张三");
            set(card, "idNo", "11010519491231002X");
            set(card, "address", "北京市");
            OcrResult result = new OcrResult(1001, "", 0L, 1);
            result.updateFrom(card);
            // Set after updateFrom, so 1001 is the last code written before the activity reads it.
            result.setCode(1001);
            acti.onSuccess(result);
            // Delivery runs on the main looper, so got[0] is filled only after this idle.
            ShadowLooper.idleMainLooper();
        } finally {
            // Removed in finally so the singleton center does not keep this handler for later
            // tests, even if onSuccess throws.
            MessageCenter.getInstance().removeListener(handler);
        }

        assertEquals("张三", got[0].getString("name"));
        assertEquals("11010519491231002X", got[0].getString("idNo"));
        assertEquals("北京市", got[0].getString("address"));
        assertTrue(acti.isFinishing());
    }

    /**
     * Writes a declared field of the model by reflection, making it accessible first; a wrong
     * field name throws NoSuchFieldException and fails the test.
     */
    private static void set(CardInfoModel model, String field, String value) throws Exception {
        Field f = CardInfoModel.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(model, value);
    }
}
