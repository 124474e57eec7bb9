/*
 * Shows a transparent, empty screen with a progress dialog that cannot be cancelled and says the
 * app will restart automatically once the upgrade finishes. onResume runs UpgradeInstallTask on
 * TaskExecutor, and back presses are ignored.
 */
package com.evtanix.plat.kaihu.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.util.DialogUtil;
import com.evtanix.plat.kaihu.util.TaskExecutor;

public class PluginUpgradeActi extends BaseAbsActivity {
    ProgressDialog progressDialog;

    @Override
    public void initPage(Bundle bundle) {
        View view = new View(this.that);
        view.setBackgroundColor(getResources().getColor(R.color.transparent));
        setContentView(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without this guard, returning from a pause would open a second dialog and start the
        // install task again.
        if (this.progressDialog != null) {
            return;
        }
        this.progressDialog = DialogUtil.showProgressDialog(this.that, null, "升级完成后将自动重启", null);
        this.progressDialog.setCancelable(false);
        this.progressDialog.setCanceledOnTouchOutside(false);
        this.progressDialog.show();
        TaskExecutor.execute(new UpgradeInstallTask(this));
    }

    // Back is disabled while the upgrade runs
    @Override
    public void onBackPressed() {
    }
}
