/*
 * After every edit the adapter's filter runs on the new text, the text is logged, and the activity
 * toggles its empty view for that text. The before and during callbacks do nothing.
 */
package com.evtanix.plat.kaihu.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.evtanix.plat.kaihu.activity.adapter.QsFilterAdapter;
import com.evtanix.plat.kaihu.util.Logger2;

class SearchTextWatcher implements TextWatcher {
    final QsSearchActivity activity;
    final QsFilterAdapter adapter;

    SearchTextWatcher(QsSearchActivity activity, QsFilterAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    public void afterTextChanged(Editable s) {
        this.adapter.getFilter().filter(s);

        Logger2.log("QsSearchActi", "afterTextChanged " + s.toString());
        // Runs right after filter() is called, which may finish asynchronously, so the toggle
        // depends only on the text.
        this.activity.toggleEmptyView(s);

    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
