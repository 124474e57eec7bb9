/*
 * When the keyboard action is between IME_ACTION_NONE and IME_ACTION_DONE and the text starts with
 * "http", which also matches https, that text opens in BrowserActivity. It always returns false,
 * so the editor's default action handling still runs.
 */
package com.evtanix.plat.kaihu.activity;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

class SearchEditorActionListener implements TextView.OnEditorActionListener {
    final QsSearchActivity activity;
    final EditText editText;

    SearchEditorActionListener(QsSearchActivity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId <= EditorInfo.IME_ACTION_DONE && actionId >= EditorInfo.IME_ACTION_NONE) {
            // 以http开头时作为url直接打开
            if (this.editText.getText().toString().startsWith("http")) {
                String url = this.editText.getText().toString();
                this.activity.goTo(BrowserActivity.createIntent(this.activity.that, "", url));
            }
        }

        return false;
    }
}
