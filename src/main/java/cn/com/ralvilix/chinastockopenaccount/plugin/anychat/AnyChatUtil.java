/*
 * Static helpers for the video chat screens: formatting a call length in seconds as a zero-padded
 * hours, minutes and seconds string, sending a broadcast with an action and optional extras, and
 * showing a short centered toast built from a custom layout.
 */
package cn.com.ralvilix.chinastockopenaccount.plugin.anychat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ralvilix.chinastockopenaccount.R;

public class AnyChatUtil {
    //格式化通话时间
    public static String formatDuration(int recDuration) {

        String duration = new String();
        // Example: 3725 seconds gives hour 1, minute 2, second 5, printed as 01时02分05秒. Hours are
        // not capped at 24, so 100 hours prints as three digits.
        int hour = recDuration / 3600;
        int munite = (recDuration / 60) % 60;
        int second = recDuration % 60;


        duration = (hour >= 10 ? "" + hour : "0" + hour)
                + "时" + (munite >= 10 ? "" + munite : "0" + munite) + "分"
                + (second >= 10 ? "" + second : "0" + second) + "秒";


        return duration;
    }

    //发送广播
    public static void sendAction(Context context, String message, Bundle bundle) {
        Intent intent = new Intent();
        // With a null bundle the broadcast is still sent, just without extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.setAction(message);
        context.sendBroadcast(intent);
    }

    /**
     * 以自定义视图显示提示信息
     */
    public static void showToast(String str, final Activity that) {
        // The activity must be non-null, because its layout inflater supplies the toast's view and
        // it is the toast's context.
        Toast toast = new Toast(that);
        View view = that.getLayoutInflater().inflate(
                R.layout.uex_anychat_common_toastview, null);
        TextView toastinfoTextView = (TextView) view
                .findViewById(R.id.txt_toast);
        toastinfoTextView.setText(str);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast
                .setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
