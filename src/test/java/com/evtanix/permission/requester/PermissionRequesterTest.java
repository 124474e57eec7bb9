/*
 * Exercises PermissionRequester for the camera on a FragmentActivity. requestCamera starts a
 * request with a BranchChecker for the kaihuCamera scene and keeps the callback's result in a
 * field. answer plays the system's reply: it reads the last request Robolectric recorded, grants
 * the permission in the shadow application if allowed, and feeds the result back to the activity.
 * The tests then check what PermissionStore kept, both the scene list and the status. They also
 * check that a later request after a grant is answered once the main looper is idled.
 */
package com.evtanix.permission.requester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.evtanix.permission.requester.checker.BranchChecker;
import com.evtanix.permission.requester.utils.PermissionStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PermissionRequesterTest {
    private FragmentActivity activity;
    /**
     * Set by the request callback and null until it runs, so the tests can see whether an answer
     * has arrived yet.
     */
    private PermissionResult result;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private void requestCamera() {
        Permission permission = Permission.of(Manifest.permission.CAMERA)
                .setTitleText("camera").setDescriptionText("scan the card").build();
        PermissionRequester.with(activity)
                .setPermission(permission)
                .setChecker(BranchChecker.of(activity, PermissionScene.create("kaihuCamera")))
                .request(r -> result = r);
    }

    private void answer(boolean grant) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertNotNull("the system was not asked", asked);
        if (grant) {
            // The reply alone does not change what Robolectric's permission check reports, so a
            // grant is also applied to the shadow application.
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        // One result per requested permission; only CAMERA is asked for, so the array has one
        // entry.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // The requester can hand over its result through a posted task, so the main looper is
        // idled before the field is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void grantedRequestIsReportedAndItsSceneRemembered() {
        requestCamera();
        // No answer yet: the request is waiting for the system's reply.
        assertNull(result);
        answer(true);

        assertTrue(result.isAllGranted());
        // After a grant, the stored branch list holds the default scene and then the checker's
        // scene, in that order.
        assertEquals(Arrays.asList("default", "kaihuCamera"),
                PermissionStore.loadBranch(activity, Manifest.permission.CAMERA));

        // Asked again with the scene remembered: answered at once, without asking the system.
        result = null;
        requestCamera();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(result.isAllGranted());
    }

    @Test
    public void grantedPermissionIsStoredAndLoadedBackByTheDefaultChecker() {
        Permission permission = Permission.of(Manifest.permission.CAMERA)
                .setTitleText("camera").setDescriptionText("scan the card").build();
        // No checker is set here, so the requester relies on its default one.
        PermissionRequester.with(activity).setPermission(permission).request(r -> result = r);
        answer(true);
        assertTrue(result.isAllGranted());

        // Asked again: the stored permission is read back, so the answer comes at once.
        result = null;
        PermissionRequester.with(activity).setPermission(permission).request(r -> result = r);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(result.isAllGranted());
    }

    @Test
    public void deniedRequestIsReportedAndStored() {
        requestCamera();
        answer(false);

        assertFalse(result.isAllGranted());
        Context context = activity;
        // Only checks that the stored status is not GRANTED, without naming which other state is
        // kept.
        assertFalse(PermissionState.GRANTED == PermissionStore.loadStatus(context, Manifest.permission.CAMERA));
        // A denial leaves only the default scene stored, without kaihuCamera.
        assertEquals(Arrays.asList("default"), PermissionStore.loadBranch(activity, Manifest.permission.CAMERA));
    }
}
