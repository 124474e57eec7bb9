/*
 * Click handler for DialogActi's more-info button: it reads the push from the activity's intent
 * and performs the page jump named by the push's protocol URL.
 */
package com.evtanix.plat.kaihu.activity;

import android.view.View;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.jump.Jump;
import com.evtanix.plat.kaihu.model.Push;
import com.evtanix.plat.kaihu.util.AppUtils;

/**
 * "More info" of a protocol push dialog: performs the page jump the push's protocol names.
 */
class MoreInfoClickListener implements View.OnClickListener {
    final DialogActi activity;

    MoreInfoClickListener(DialogActi activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Push push = activity.getIntent().getParcelableExtra("push");
        // A missing push, or a protocol that Jump.fromUrl cannot turn into a jump, shows the
        // unknown-protocol toast instead.
        Jump jump = push != null ? Jump.fromUrl(push.getProtocol()) : null;
        if (jump != null) {
            AppUtils.performJump(activity.that, jump);
        } else {
            activity.showToast(activity.that, activity.getString(R.string.push_protocol_unknown));
        }
    }
}
