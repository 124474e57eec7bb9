/*
 * Persists permission data in three private SharedPreferences files. One holds the known
 * permissions as JSON of PermissionSnapshot objects. One holds comma-joined branch lists keyed by
 * type. One holds each permission's state as its enum ordinal. Each save rewrites a whole value,
 * and savePermission and addBranch first read the current list, append when the item is absent,
 * and write the list back.
 */
package com.evtanix.permission.requester.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.evtanix.permission.requester.Permission;
import com.evtanix.permission.requester.PermissionState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class PermissionStore {
    @NonNull
    public static List<Permission> loadPermissions(@NonNull Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("permission:PermissionDefault", Context.MODE_PRIVATE);
        // "default" marks that no list is stored. An empty string, as written by a failed toJson,
        // is not that marker; it is parsed and yields an empty list.
        String json = sharedPreferences.getString("permission", "default");
        if (null != json && !"default".equals(json)) {
            List<PermissionSnapshot> list = GsonUtil.fromJsonToList(json, PermissionSnapshot.class);
            List<Permission> result = new ArrayList<>();
            for (PermissionSnapshot snapshot : list) {
                result.add(snapshot.toPermission());
            }
            return result;
        } else {
            return new ArrayList<>();
        }
    }

    @NonNull
    public static List<String> loadBranch(@NonNull Context context, @NonNull String type) {
        String defaultBranch = "default";
        SharedPreferences sharedPreferences = context.getSharedPreferences("permission:PermissionBranch", Context.MODE_PRIVATE);
        // With nothing stored, the marker "default" itself is split, so the result is the
        // one-element list ["default"]. A stored "a,b" gives ["a", "b"].
        String str = sharedPreferences.getString(type, defaultBranch);
        if (str == null) {
            str = defaultBranch;
        }
        return split(str);
    }

    @NonNull
    public static PermissionState loadStatus(@NonNull Context context, @NonNull String permission) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("permission:PermissionStatus", Context.MODE_PRIVATE);
        // Stored values depend on the declaration order of PermissionState, so reordering its
        // constants changes how saved states are read back.
        int ordinal = sharedPreferences.getInt(permission, PermissionState.NOT_REQUEST.ordinal());
        return PermissionState.fromOrdinal(ordinal);
    }

    @NonNull
    private static <E> String join(@NonNull List<E> list) {
        StringBuilder sb = new StringBuilder();
        for (E e : list) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            // Each element is written with its toString, and an empty list joins to the empty
            // string.
            sb.append(e);
        }
        return sb.toString();
    }

    public static void savePermission(@NonNull Context context, @NonNull Permission permission) {
        List<Permission> list = loadPermissions(context);
        // Duplicates are decided by Permission.equals. The whole list, not just the new entry, is
        // written back under "permission".
        if (!list.contains(permission)) {
            list.add(permission);
        }
        savePermissions(context, "permission", list);
    }

    public static void addBranch(@NonNull Context context, @NonNull String type, String branch) {
        List<String> list = loadBranch(context, type);
        if (!list.contains(branch)) {
            list.add(branch);
        }
        saveBranch(context, type, list);
    }

    public static void saveBranch(@NonNull Context context, @NonNull String type, @NonNull List<String> branches) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("permission:PermissionBranch", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(type, join(branches));
        edit.apply();
    }

    public static void saveStatuses(@NonNull Context context, @NonNull Map<String, PermissionState> shot) {
        // Each entry gets its own editor and apply, and an empty map writes nothing.
        for (Map.Entry<String, PermissionState> entry : shot.entrySet()) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("permission:PermissionStatus", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putInt(entry.getKey(), entry.getValue().ordinal());
            edit.apply();
        }
    }

    public static void savePermissions(@NonNull Context context, @NonNull String key, @NonNull List<Permission> list) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("permission:PermissionDefault", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        List<PermissionSnapshot> s = new ArrayList<>();
        for (Permission permission : list) {
            s.add(PermissionSnapshot.capture(permission));
        }
        // The given key is the one written, while loadPermissions reads only "permission".
        edit.putString(key, GsonUtil.toJson(s));
        edit.apply();
    }

    @NonNull
    private static List<String> split(@NonNull String s) {
        // Wrapped in an ArrayList because Arrays.asList is fixed-size and addBranch appends to the
        // result. String.split drops trailing empty pieces, so "a,b," gives two entries.
        return new ArrayList<>(Arrays.asList(s.split(",")));
    }
}
