/*
 * Opens the system share chooser with a plain-text message; null content is sent as an empty
 * string.
 */
package com.evtanix.android.feedback;

import android.content.Context;
import android.content.Intent;

/**
 * Shares a text through the system's share sheet.
 */
final class ShareHelper {

    static void share(Context context, String content) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, content == null ? "" : content);
        Intent chooser = Intent.createChooser(send, null);
        // NEW_TASK lets the chooser start from a non-activity context such as a service or the
        // application.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
