package com.evtanix.plat.kaihu.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;

import com.evtanix.plat.kaihu.model.Permission;

/**
 * Runtime permission requests of the kaihu pages. request() asks the activity for the permissions
 * not yet granted; the page's onRequestPermissionsResult (base/BasePluginActivity) hands the
 * answer back here, and the callback gets the PermissionSet. Already granted, or no activity to ask
 * from: the callback is called at once.
 */
public class PermissionManager {
    private static final int FIRST_REQUEST_CODE = 0x4b00;
    private static PermissionManager instance;

    private final SparseArray<Pending> pending = new SparseArray<>();
    private int nextRequestCode = FIRST_REQUEST_CODE;

    public static synchronized PermissionManager getInstance() {
        if (instance == null) {
            instance = new PermissionManager();
        }
        return instance;
    }

    public void request(Context context, PermissionCallback callback, Permission... permissions) {
        PermissionSet set = new PermissionSet(permissions);
        if (set.allGranted(context) || !(context instanceof Activity)) {
            if (callback != null) {
                callback.onResult(set);
            }
            return;
        }
        int requestCode;
        synchronized (this) {
            requestCode = nextRequestCode++;
            // Request codes must fit in the low 16 bits.
            if (nextRequestCode > 0xffff) {
                nextRequestCode = FIRST_REQUEST_CODE;
            }
            pending.put(requestCode, new Pending(set, callback));
        }
        ActivityCompat.requestPermissions((Activity) context, set.missingNames(context), requestCode);
    }

    /**
     * Codes this manager did not hand out are ignored. A denied permission is marked on its enum.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Pending request;
        synchronized (this) {
            request = pending.get(requestCode);
            pending.remove(requestCode);
        }
        if (request == null) {
            return;
        }
        if (permissions != null && grantResults != null) {
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    for (Permission p : request.set.permissions) {
                        if (p.getName().equals(permissions[i])) {
                            p.setHasNotDenied(false);
                        }
                    }
                }
            }
        }
        if (request.callback != null) {
            request.callback.onResult(request.set);
        }
    }

    public interface PermissionCallback {
        void onResult(PermissionSet set);
    }

    /**
     * The permissions of one request; the checks read the current grant state.
     */
    public static class PermissionSet {
        private final Permission[] permissions;

        PermissionSet(Permission[] permissions) {
            this.permissions = permissions == null ? new Permission[0] : permissions;
        }

        public boolean allGranted(Context context) {
            for (Permission p : permissions) {
                if (!p.checkGranted(context)) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Optional permissions (location, phone state, storage) may be missing.
         */
        public boolean allRequiredGranted(Context context) {
            for (Permission p : permissions) {
                if (!p.isOptional() && !p.checkGranted(context)) {
                    return false;
                }
            }
            return true;
        }

        String[] missingNames(Context context) {
            int count = 0;
            String[] names = new String[permissions.length];
            for (Permission p : permissions) {
                if (!p.checkGranted(context)) {
                    names[count++] = p.getName();
                }
            }
            String[] missing = new String[count];
            System.arraycopy(names, 0, missing, 0, count);
            return missing;
        }
    }

    private static final class Pending {
        final PermissionSet set;
        final PermissionCallback callback;

        Pending(PermissionSet set, PermissionCallback callback) {
            this.set = set;
            this.callback = callback;
        }
    }
}
