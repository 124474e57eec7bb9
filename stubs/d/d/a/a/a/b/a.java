/*
 * Stand-in for the obfuscated runtime-permission library (callback side) that
 * com.evtanix.permission.requester.PermissionRequester calls: a(granted, allGranted) for the
 * granted names, b(denied, deniedNever, other, otherNever) for the refused ones.
 */
package d.d.a.a.a.b;

import java.util.List;

public interface a {
    void a(List<String> grantedList, boolean allGranted);

    void b(List<String> deniedList, boolean deniedNever, List<String> otherList, boolean otherNever);
}
