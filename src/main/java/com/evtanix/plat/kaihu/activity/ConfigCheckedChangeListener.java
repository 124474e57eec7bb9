/*
 * Sends each switch on the config screen to its matching AppPrefs setter, chosen by the switch's
 * view id, along with the new checked state. Two switches do more: toggling SDK update also wipes
 * stored ads from the database and from AdvPrefs, and toggling transfer amount shows or hides the
 * amount field. Any id not listed here is ignored.
 */
package com.evtanix.plat.kaihu.activity;

import android.view.View;
import android.widget.CompoundButton;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.db.DatabaseManager;
import com.evtanix.plat.kaihu.common.AdvPrefs;
import com.evtanix.plat.kaihu.common.AppPrefs;

/**
 * Config界面
 */
class ConfigCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    final ConfigActivity activity;

    ConfigCheckedChangeListener(ConfigActivity base) {
        activity = base;
    }

    @Override
    public void onCheckedChanged(CompoundButton btn, boolean checked) {
        int id = btn.getId();

        if (id == R.id.sw_sdk_url) {
            AppPrefs.setSdkUrlEnabled(activity.that, checked);

        } else if (id == R.id.sw_sdk_update) {
            AppPrefs.setSdkUpdateEnabled(activity.that, checked);

            // 清除广告
            DatabaseManager databaseManager = DatabaseManager.getInstance(activity.that);
            databaseManager.deleteAdvs();
            AdvPrefs.clearAll(activity.that);

        } else if (id == R.id.sw_sdk_pure_jump) {
            AppPrefs.setPureJumpEnabled(activity.that, checked);

        } else if (id == R.id.sw_sdk_qs_info_polling) {
            AppPrefs.setQsInfoPollingEnabled(activity.that, checked);

        } else if (id == R.id.sw_broker_info_null) {
            AppPrefs.setBrokerInfoNull(activity.that, checked);

        } else if (id == R.id.sw_transfer_amount) {
            AppPrefs.setTransferAmountEnabled(activity.that, checked);
            // The amount field's visibility follows the switch, and GONE is used when it is off so
            // the field takes no layout space.
            if (checked) {
                activity.amountEdit.setVisibility(View.VISIBLE);
            } else {
                activity.amountEdit.setVisibility(View.GONE);
            }

        } else if (id == R.id.sw_broker_result_null) {
            AppPrefs.setBrokerResultNull(activity.that, checked);
        }
    }
}
