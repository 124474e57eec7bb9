/*
 * Checks that PermissionManager.request asks the activity for the mapped Android permission and
 * delivers the outcome only when onRequestPermissionsResult arrives with the request code it used.
 * The callback appends allGranted to a list, so the list's size counts deliveries: none after
 * requesting, none for another code, one for the matching code. Config runs the test with a plain
 * Application.
 */
package com.evtanix.plat.kaihu.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;

import com.evtanix.plat.kaihu.model.Permission;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionManagerTest {

    @Test
    public void answerOfThePageReachesTheCallbackOfItsRequestOnly() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Boolean> granted = new ArrayList<>();
        // Permission.CAMERA maps to Manifest.permission.CAMERA, as the recorded request shows.
        PermissionManager.getInstance().request(activity, new PermissionManager.PermissionCallback() {
            @Override
            public void onResult(PermissionManager.PermissionSet set) {
                granted.add(set.allGranted(activity));
            }
        }, Permission.CAMERA);
        assertEquals(0, granted.size());

        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);

        // an answer to some other request code is not this request's
        PermissionManager.getInstance().onRequestPermissionsResult(asked.requestCode + 1000,
                asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(0, granted.size());

        // Grants CAMERA in the shadow application before the matching answer, so the check made
        // with the activity finds it held.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PermissionManager.getInstance().onRequestPermissionsResult(asked.requestCode,
                asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, granted.size());
        assertEquals(true, granted.get(0));
    }
}
