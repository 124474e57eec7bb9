/*
 * With a plain Application and no Android id configured, getDeviceId returns "feef" followed by
 * twelve lowercase hex digits. It stores that id in the "hardwareinfo.dat" preferences under
 * "sp_key_hardware_unique" and returns the same id on the next call.
 */
package com.zenvivo.android.b2c.appinfoprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DeviceIdProviderTest {

    @Test
    public void withoutAValidAndroidIdAGeneratedIdIsKept() {
        Context context = RuntimeEnvironment.getApplication();
        String id = DeviceIdProvider.getInstance().getDeviceId(context);

        // The id is the failure message, so a mismatch shows what was produced.
        assertTrue(id, id.matches("feef[0-9a-f]{12}"));
        assertEquals(id, context.getSharedPreferences("hardwareinfo.dat", Context.MODE_PRIVATE)
                .getString("sp_key_hardware_unique", ""));
        assertEquals(id, DeviceIdProvider.getInstance().getDeviceId(context));
    }
}
