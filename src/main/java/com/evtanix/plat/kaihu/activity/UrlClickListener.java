package com.evtanix.plat.kaihu.activity;

import android.view.View;

/**
 * "OK" of a URL push dialog: opens the pushed url in the in-app browser.
 */
class UrlClickListener implements View.OnClickListener {
    final DialogActi activity;

    UrlClickListener(DialogActi activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String url = activity.getIntent().getStringExtra("url");
        activity.startActivity(BrowserActivity.createIntent(activity.that,
                activity.getIntent().getStringExtra("title"), url));
    }
}
