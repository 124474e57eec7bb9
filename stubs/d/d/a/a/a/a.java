/*
 * Stand-in for the obfuscated runtime-permission library that
 * com.evtanix.permission.requester.PermissionRequester calls as a.d(activity).b(permissions).c(callback).
 * It asks the system through the activity's result registry and splits the answer into the
 * granted and the refused names.
 */
package d.d.a.a.a;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class a {
    private static final AtomicInteger SEQ = new AtomicInteger();

    private final FragmentActivity activity;
    private String[] permissions = new String[0];

    private a(FragmentActivity activity) {
        this.activity = activity;
    }

    public static a d(FragmentActivity activity) {
        return new a(activity);
    }

    public a b(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void c(final d.d.a.a.a.b.a callback) {
        final ActivityResultLauncher<String[]>[] holder = new ActivityResultLauncher[1];
        holder[0] = activity.getActivityResultRegistry().register(
                "d.d.a.a.a#" + SEQ.incrementAndGet(),
                new ActivityResultContracts.RequestMultiplePermissions(),
                result -> {
                    holder[0].unregister();
                    deliver(result, callback);
                });
        holder[0].launch(permissions);
    }

    private void deliver(Map<String, Boolean> result, d.d.a.a.a.b.a callback) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        boolean deniedNever = true;
        for (String permission : permissions) {
            if (Boolean.TRUE.equals(result.get(permission))) {
                if (!granted.contains(permission)) {
                    granted.add(permission);
                }
            } else if (!denied.contains(permission)) {
                denied.add(permission);
                // The platform returns false both for a permission refused for good and for one
                // never asked, so deniedNever stays true unless some refused permission still
                // allows a rationale.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    deniedNever = false;
                }
            }
        }
        if (callback == null) {
            return;
        }
        if (!granted.isEmpty()) {
            callback.a(granted, denied.isEmpty());
        }
        if (!denied.isEmpty()) {
            callback.b(denied, deniedNever, new ArrayList<>(), false);
        }
    }
}
