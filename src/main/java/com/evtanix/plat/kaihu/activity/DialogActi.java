/*
 * Shows a ConfirmDialog filled from intent extras and finishes the activity when the dialog is
 * dismissed. The three static factories set the "type" extra, which selects the positive button: 0
 * adds none, 1 adds a "more info" button for the Push extra and 2 adds an OK button for the "url"
 * extra. The button handlers are separate listener classes that receive this activity.
 */
package com.evtanix.plat.kaihu.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.model.Push;
import com.evtanix.plat.kaihu.util.ToastUtil;
import com.evtanix.plat.kaihu.view.ConfirmDialog;

public class DialogActi extends BaseAbsActivity {

    @Override
    public void initPage(Bundle savedInstanceState) {
        ConfirmDialog dialog = new ConfirmDialog(that, true);
        Intent intent = getIntent();
        dialog.setTitleText(intent.getStringExtra("title"));
        dialog.setContentText(intent.getStringExtra("content"));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Whatever closes the dialog also closes this host activity.
                finish();
            }
        });
        dialog.show();
        // Buttons are added after show. Any type other than 1 or 2, including a missing extra,
        // gets no positive button here.
        int type = getIntent().getIntExtra("type", 0);
        if (type == 1) {
            dialog.setPositiveButton(R.string.more_info, new MoreInfoClickListener(this));
        } else if (type == 2) {
            dialog.setPositiveButton(R.string.ok, new UrlClickListener(this));
        }
    }

    final void showToast(Context context, String info) {
        ToastUtil.showText(context, info);
    }

    public static Intent createUrlIntent(Context context, String title, String content, String url) {
        Intent intent = new Intent(context, DialogActi.class);
        intent.putExtra("type", 2);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        intent.putExtra("url", url);
        return intent;
    }

    public static Intent createIntent(Context context, String title, String content) {
        Intent intent = new Intent(context, DialogActi.class);
        intent.putExtra("type", 0);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        return intent;
    }

    /**
     * Push must be Parcelable or Serializable for this putExtra call to compile.
     */
    public static Intent createPushIntent(Context context, String title, String content, Push push) {
        Intent intent = new Intent(context, DialogActi.class);
        intent.putExtra("type", 1);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        intent.putExtra("push", push);
        return intent;
    }

}
