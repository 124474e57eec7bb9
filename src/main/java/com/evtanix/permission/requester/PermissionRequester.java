/*
 * Drives a runtime permission request for one FragmentActivity: it is built with with(),
 * configured with setPermission() and optionally setChecker(), then started with request() on the
 * main thread. request() takes one of three paths. When everything is already granted it asks the
 * checker whether the grant was recorded locally; when nothing is in the DENIED state it requests
 * directly; otherwise it shows a PermissionDialog over the system request. Partial result maps are
 * merged by dispatchResult into permissionResults, and once every requested permission has an
 * entry the outcome is saved through PermissionStore and handed to the listener as a
 * PermissionResult.
 */
package com.evtanix.permission.requester;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.evtanix.permission.requester.checker.BranchChecker;
import com.evtanix.permission.requester.checker.GrantedChecker;
import com.evtanix.permission.requester.checker.PermissionChecker;
import com.evtanix.permission.requester.utils.PermissionStore;

import d.d.a.a.a.b.a;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PermissionRequester {
    @NonNull
    private final FragmentActivity activity;

    /**
     * Must be set through setPermission before request, which dereferences it without a null
     * check.
     */
    private Permission permission;

    /**
     * Null until request() runs, which then defaults it to a GrantedChecker; saveGrantedStatus
     * branches on its concrete type.
     */
    @Nullable
    private PermissionChecker checker;

    /**
     * Gathers entries from every dispatchResult call on this instance and is not reset between
     * them, so the completion check in dispatchResult counts the distinct keys gathered so far.
     */
    @NonNull
    private Map<String, PermissionState> permissionResults = new HashMap<>();

    /**
     * Shared by all instances; posting through it runs listener callbacks on the main thread,
     * whichever thread the request callbacks arrive on.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private PermissionRequester(@NonNull FragmentActivity activity) {
        this.activity = activity;
    }

    private void checkLifecycleState(@NonNull FragmentActivity activity) {
        Lifecycle.State state = activity.getLifecycle().getCurrentState();
        // Only a destroyed activity is rejected; the lifecycle state is read solely for the
        // exception message.
        if (activity.isDestroyed()) {
            throw new IllegalStateException(activity.getLocalClassName() + " performing in a wrong lifecycle state : "
                    + state.toString());
        }
    }

    public static boolean hasPermission(@NonNull Context context, @NonNull String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }


    public static boolean hasAllPermissions(@NonNull Context context, @NonNull String[] permissionArray) {
        // An empty array reports false, so request() never takes the already-granted path for an
        // empty Permission and sends it to the direct-request path instead.
        if (permissionArray.length == 0) {
            return false;
        }

        for (String permission : permissionArray) {
            if (!hasPermission(context, permission)) {
                return false;
            }
        }

        return true;
    }


    /**
     * 通过Androidx提供的完善api构建权限结果
     */
    @NonNull
    private Map<String, PermissionState> buildResultMap(boolean granted, @NonNull List<String> permissionList) {
        // With granted true every entry is GRANTED; otherwise the rationale flag splits them, true
        // giving DENIED (still promptable) and false giving DENIED_NOT_SHOW, so a permission
        // refused once without don't-ask-again yields DENIED.
        Map<String, PermissionState> permissionMap = new HashMap<>();

        for (String permission : permissionList) {
            if (granted) {
                permissionMap.put(permission, PermissionState.GRANTED);
            } else {
                // 如果权限被拒绝，先检查是否可以重新请求权限
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    permissionMap.put(permission, PermissionState.DENIED);
                } else {
                    permissionMap.put(permission, PermissionState.DENIED_NOT_SHOW);
                }
            }
        }
        return permissionMap;
    }

    /**
     * @return
     * 当权限为空时返回false，至少一项为DENIED时返回true，
     * 只有在相应权限都不为DENIED时，才不需要显示提示Dialog
     */
    private boolean hasDeniedPermission(@NonNull List<String> permissionList) {
        if (permissionList.isEmpty()) {
            return false;
        }
        // DENIED here means refused but still promptable; GRANTED and DENIED_NOT_SHOW entries
        // alone do not trigger the explanatory dialog.
        Map<String, PermissionState> states = PermissionHelper.getPermissionStates(activity, permissionList);
        for (String permission : permissionList) {
            if (states.get(permission) == PermissionState.DENIED) {
                return true;
            }
        }
        return false;
    }

    private void dismissDialog(@Nullable PermissionDialog dialog) {
        if (dialog != null) {
            // Allowing state loss avoids the exception a normal dismiss throws when the callback
            // lands after the activity has saved its state.
            dialog.dismissAllowingStateLoss();
        }
    }

    /**
     * 对Map初始化赋值
     */
    @NonNull
    private Map<String, PermissionState> buildStateMap(@NonNull String[] permissionArray, @NonNull PermissionState state) {
        Map<String, PermissionState> map = new HashMap<>();
        for (String permission : permissionArray) {
            map.put(permission, state);
        }
        return map;
    }

    @NonNull
    private Map<String, PermissionState> getPermissionResults() {
        return permissionResults;
    }

    private void onAllGranted(@Nullable PermissionResultListener listener) {
        // Reports every requested permission as GRANTED without asking the system; dispatch runs
        // synchronously on the calling thread.
        Map<String, PermissionState> permissionMap = buildStateMap(permission.getPermissionArray(), PermissionState.GRANTED);
        if (listener != null) {
            dispatchResult(permissionMap, permission.getPermissionArray(), listener);
        }
    }

    /**
     * 在已全部授权的情况下，走Checker的逻辑
     */
    private void requestWithChecker(@NonNull PermissionChecker checker, @Nullable PermissionResultListener listener) {
        // Reached only when the platform already grants everything, so a failed check means the
        // local record (stored grant or branch) is missing, not the permission itself.
        if (!checker.check(permission)) {
            // 检测未通过时，显示Dialog给出提示
            BranchPermissionDialog dialog = BranchPermissionDialog.newBuilder().setPermission(permission).build();
            dialog.setListener(new BranchPermissionDialog.ChooseListener() {
                @Override
                public void onCancel() {
                    // Cancelling the dialog reports the permissions as granted, which also lets
                    // saveGrantedStatus record them for the checker.
                    mainHandler.post(() -> notifyAllGranted(listener));
                }

                @Override
                public void onGrant() {
                    // The grant action reports every permission as PURPOSE_DENIED, and no system
                    // request is made on this path.
                    Map<String, PermissionState> permissionMap = buildStateMap(permission.getPermissionArray(), PermissionState.PURPOSE_DENIED);
                    if (listener != null) {
                        mainHandler.post(() -> dispatchDeniedResult(permissionMap, listener));
                    }
                }

                private void notifyAllGranted(PermissionResultListener listener) {
                    onAllGranted(listener);
                }

                private void dispatchDeniedResult(Map<String, PermissionState> permissionMap, PermissionResultListener listener) {
                    dispatchResult(permissionMap, permission.getPermissionArray(), listener);
                }
            });
            // showNow commits the dialog synchronously, so it is attached before request()
            // returns.
            dialog.showNow(activity.getSupportFragmentManager(), "PermissionRequester");
        } else {
            onAllGranted(listener);
        }
    }

    public static PermissionRequester with(@NonNull FragmentActivity activity) {
        return new PermissionRequester(activity);
    }

    /**
     * 动态请求权限
     */
    private void requestPermissions(@NonNull String[] permissionArray, @Nullable PermissionDialog dialog, @Nullable PermissionResultListener listener) {
        // Below API 23 runtime permissions are granted at install time, so the else branch reports
        // everything GRANTED without prompting.
        if (Build.VERSION.SDK_INT >= 23) {
            if (dialog != null) {
                // The explanation dialog is shown before the request starts and is dismissed in
                // either result callback below.
                dialog.showNow(activity.getSupportFragmentManager(), "PermissionRequester");
                Log.d("PermissionRequester", "show top Dialog");
            }
            d.d.a.a.a.a
                    .d(activity)
                    .b(permissionArray)
                    .c(new a() {
                        @Override
                        public void a(@NonNull List<String> grantedList, boolean allGranted) {
                            // Every permission in the received list is marked GRANTED; the boolean
                            // flag is not consulted.
                            Map<String, PermissionState> permissionMap = buildResultMap(true, grantedList);
                            dismissDialog(dialog);
                            if (listener != null) {
                                mainHandler.post(() -> dispatchGranted(permissionMap, permissionArray, listener));
                            }
                        }

                        private void dispatchGranted(Map<String, PermissionState> permissionMap, String[] permissionArray, PermissionResultListener listener) {
                            dispatchResult(permissionMap, permissionArray, listener);
                        }

                        @Override
                        public void b(@NonNull List<String> deniedList, boolean deniedNever, @NonNull List<String> otherList, boolean otherNever) {
                            // Appends the second list into the received one so both are classified
                            // together by the rationale flag; neither boolean flag is consulted.
                            deniedList.addAll(otherList);
                            Map<String, PermissionState> permissionMap = buildResultMap(false, deniedList);
                            dismissDialog(dialog);
                            if (listener != null) {
                                mainHandler.post(() -> dispatchDenied(permissionMap, permissionArray, listener));
                            }
                        }

                        private void dispatchDenied(Map<String, PermissionState> permissionMap, String[] permissionArray, PermissionResultListener listener) {
                            dispatchResult(permissionMap, permissionArray, listener);
                        }
                    });
        } else {
            if (listener != null) {
                dispatchResult(buildStateMap(permissionArray, PermissionState.GRANTED), permissionArray, listener);
            }
        }
    }

    /**
     * 对权限请求结果进行保存
     */
    private void saveGrantedStatus(@NonNull Map<String, PermissionState> permissionMap) {
        // BranchChecker pairs permissions with branches by position and throws
        // IllegalArgumentException if the counts differ, before anything is written.
        if (checker instanceof BranchChecker) {
            ((BranchChecker) checker).saveBranchResults(permission.getPermissionArray());
        }

        // Every state, granted or not, is stored before the per-permission branch bookkeeping.
        PermissionStore.saveStatuses(activity, permissionMap);

        boolean allGranted = true;
        // allGranted starts true, so an empty map counts as fully granted; each non-GRANTED entry
        // clears the flag and skips branch recording.
        for (Map.Entry<String, PermissionState> entry : permissionMap.entrySet()) {
            if (entry.getValue() != PermissionState.GRANTED) {
                allGranted = false;
                continue;
            }

            // 如果授权成功，根据不同Checker保存权限结果
            if (checker instanceof BranchChecker) {
                BranchChecker branchChecker = (BranchChecker) checker;
                String result = branchChecker.getBranchResults().get(entry.getKey());
                // A granted permission without a paired branch is logged and skipped rather than
                // failing the whole save.
                if (result == null) {
                    Log.e("PermissionRequester", "savePermissionStatus: ", new IllegalArgumentException("can't find permission key!"));
                    continue;
                }
                PermissionStore.addBranch(activity, entry.getKey(), result);
            }
        }

        // 全部授权后同步写入
        if (checker instanceof GrantedChecker && allGranted) {
            // The whole Permission is recorded only for GrantedChecker and only when every entry
            // is GRANTED; GrantedChecker.check later looks for this record.
            PermissionStore.savePermission(activity, permission);
        }
    }

    private void dispatchResult(@NonNull Map<String, PermissionState> permissionMap, @NonNull String[] permissionArray, @NonNull PermissionResultListener listener) {
        // Partial maps from separate callbacks merge here, and a later entry for the same
        // permission overwrites the earlier one.
        getPermissionResults().putAll(permissionMap);
        // Completion counts distinct keys: with three requested permissions, a grant callback for
        // two and a denial callback for one reach size 3 and fire the listener once, while fewer
        // keys leave it waiting.
        if (getPermissionResults().size() == permissionArray.length) {
            saveGrantedStatus(getPermissionResults());
            listener.onResult(PermissionResult.of(getPermissionResults()));
        }
    }

    @MainThread
    public void request(@Nullable PermissionResultListener listener) {
        try {
            // Any failure here is rethrown as an IllegalStateException wrapping the cause.
            checkLifecycleState(activity);
        } catch (Exception e) {
            throw new IllegalStateException("Fail to request permission this moment because : ", e);
        }
        if (checker == null) {
            // The default is created only once, so a later request on the same instance reuses it.
            checker = GrantedChecker.of(activity);
        }

        // All granted goes to the checker, none promptably denied requests directly, and otherwise
        // a PermissionDialog accompanies the request.
        boolean allGranted = hasAllPermissions(activity, permission.getPermissionArray());
        if (allGranted) {
            requestWithChecker(checker, listener);
        } else if (!hasDeniedPermission(permission.getPermissionList())) {
            // 没有权限处于DENIED状态时，直接请求，不显示提示Dialog
            requestPermissions(permission.getPermissionArray(), null, listener);
        } else {
            PermissionDialog dialog = PermissionDialog.newBuilder()
                    .setPermission(permission)
                    .build();
            requestPermissions(permission.getPermissionArray(), dialog, listener);
        }
    }

    /**
     * Passing null restores the GrantedChecker default at the next request.
     */
    public PermissionRequester setChecker(@Nullable PermissionChecker checker) {
        this.checker = checker;
        return this;
    }

    public PermissionRequester setPermission(@NonNull Permission permission) {
        this.permission = permission;
        return this;
    }

}
