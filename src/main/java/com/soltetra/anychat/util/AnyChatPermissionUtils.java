/*
 * Checks and requests Android runtime permissions and reports the user's answers.
 * openSinglePermission and openMultiPermission first filter through permissionIsOpen, so only
 * permissions not yet granted are requested. The answer comes back through the Activity's
 * permission callback, which can hand it to mRequestPermissionsResult; that method reports results
 * only for request codes 1 and 2 and ignores all others.
 */
package com.soltetra.anychat.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class AnyChatPermissionUtils {

    /**
     * 申请权限的回调
     */
    public static void mRequestPermissionsResult(Activity activity,int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 1 examines only the first permission, which suits a single request; code 2 reports
        // each entry, which suits a multi-permission request.
        switch (requestCode) {
            case 1:
                // An interrupted request delivers empty arrays, which produces no message at all.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i("permission", "获取" + permissions[0] + "的权限打开了");
                } else if (permissions.length > 0) {
                    Toast.makeText(activity, "获取" + permissions[0] + "的权限被拒了\n请手动打开!", Toast.LENGTH_LONG).show();
                    Log.i("hjm", "获取" + permissions[0] + "的权限被拒了");

                }
                break;
            case 2:
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            Toast.makeText(activity, "获取" + permissions[i] + "的权限被拒了\n请手动打开!", Toast.LENGTH_LONG).show();
                        }else {
                            Log.i("permission", "获取" + permissions[i] + "的权限打开了");

                        }
                    }
                }
                break;
        }
    }

    /**
     * 申请多个权限
     * @param activity
     * @param mrequest  权限的集合
     * @param REQUEST_PERMISSION    请求码
     */
    public static void openMultiPermission(Activity activity, List<String> mrequest, int REQUEST_PERMISSION){
        // A null or empty list returns without any request.
        if (mrequest==null||mrequest.size()<=0) return;
        List<String> requests = new ArrayList<>();
        // Keeps only permissions not yet granted; for example, with camera granted and audio not,
        // only audio is requested.
        for (int i = 0; i <mrequest.size() ; i++) {
            boolean open=permissionIsOpen(activity, mrequest.get(i));
            if (!open){
                requests.add(mrequest.get(i));
            }
        }
        //请求权限的数据大于0时，请求权限
        int size=requests.size();
        // When everything is already granted, nothing is requested and no result callback follows.
        if (size > 0) {
            ActivityCompat.requestPermissions(activity, requests.toArray(new String[size]), REQUEST_PERMISSION);
        }

    }

    /**
     * 申请单个权限
     */
    public static void openSinglePermission(Activity activity,String requayetstr,int REQUEST_PERMISSION){
        boolean open=permissionIsOpen(activity, requayetstr);
        if (!open){
            ActivityCompat.requestPermissions(activity, new String[]{requayetstr}, REQUEST_PERMISSION);
        }

    }

    /**
     * 检测是否已经授权权限
     */
    public static boolean permissionIsOpen(Activity activity, String permission) {
        // checkSelfPermission returns either PERMISSION_GRANTED or PERMISSION_DENIED, so any value
        // other than granted counts as not open.
        boolean isgranted = false;
        int permissionCheck = ContextCompat.checkSelfPermission(activity, permission);
        if (permissionCheck== PackageManager.PERMISSION_GRANTED){
            isgranted = true;
        }
        return  isgranted;
    }

}
