/*
 * Provides a search screen over all Qs. QsAdapter's filter runs after each text change, an overlay
 * covers the list while the query is empty, and a no-result view follows the filter's result. Some
 * exact words act as commands. "openstockaccount" opens ConfigActivity. "maidian", when
 * checkLoginEnabled is true, shows the BuryPointManager panel and closes the screen. An editor
 * action on text that starts with "http" opens it in BrowserActivity.
 */
package com.evtanix.plat.kaihu.sdk.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.evtanix.plat.kaihu.sdk.R;
import com.evtanix.plat.kaihu.sdk.activity.adapter.QsAdapter;
import com.evtanix.plat.kaihu.sdk.util.Logger;
import com.evtanix.plat.kaihu.sdk.manager.BuryPointManager;
import com.evtanix.plat.kaihu.sdk.manager.QsManager;
import com.evtanix.plat.kaihu.sdk.manager.SdkConfigFlags;
import com.evtanix.plat.kaihu.sdk.model.Qs;
import com.evtanix.plat.kaihu.sdk.view.divider.DividerListView;

import java.util.List;

public class QsSearchActivity extends BaseActivity {

    private View emptyView;

    private void updateEmptyView(CharSequence text) {
        // Empty text shows the overlay, and any text hides it, so the list is visible only during
        // a search.
        if (TextUtils.isEmpty(text)) {
            this.emptyView.setVisibility(View.VISIBLE);
        } else {
            this.emptyView.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        findViewById(R.id.sc_kh_tv_cancel).setOnClickListener(this);
        emptyView = findViewById(R.id.empty_view);
        // 拦截触摸事件，不向下层传递
        emptyView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        DividerListView listView = this.findViewById(R.id.search_list_view);
        final View noResultView = this.findViewById(R.id.sc_kh_qs_not_show);
        final EditText editText = findViewById(R.id.sc_kh_search_view);
        final List<Qs> qsList = QsManager.getInstance().getAllQsList();
        final QsAdapter listAdapter = new QsAdapter(this, qsList, listView);
        listAdapter.setFilterResultListener(new QsAdapter.FilterResultListener() {
            @Override
            public void onResult(boolean resultAvailable) {
                if (resultAvailable) {
                    noResultView.setVisibility(View.GONE);
                } else {
                    noResultView.setVisibility(View.VISIBLE);
                }
            }
        });

        listView.setAdapter(listAdapter);
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The whole text is lowercased and compared exactly, so "OpenStockAccount" matches
                // but "openstockaccount " does not. The check runs on every change.
                if (s.toString().toLowerCase().equals("openstockaccount")) {
                    QsSearchActivity.this.openActivity(ConfigActivity.class);
                }
                if (SdkConfigFlags.checkLoginEnabled(QsSearchActivity.this)) {
                    if (s.toString().toLowerCase().equals("maidian")) {
                        // On API 23 and above, drawing over other apps needs the user's grant.
                        // Without it the settings page opens, and the early return keeps this
                        // screen open.
                        if (Build.VERSION.SDK_INT >= 23) {
                            if (!Settings.canDrawOverlays(QsSearchActivity.this)) {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                        Uri.parse("package:" + QsSearchActivity.this.getPackageName()));
                                QsSearchActivity.this.startActivity(intent);
                                return;
                            } else {
                                BuryPointManager.getInstance().show(QsSearchActivity.this);
                            }
                        } else {
                            BuryPointManager.getInstance().show(QsSearchActivity.this);
                        }
                        // These lines are reached only after the panel has been shown. Then the
                        // keyboard is hidden and the search closes.
                        QsSearchActivity.this.hideSoftInput();
                        QsSearchActivity.this.finish();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filtering runs in afterTextChanged, after the command checks in onTextChanged.
                // The no-result view is updated through the listener when the filter reports back.
                listAdapter.getFilter().filter(s);
                Logger.debug("QsSearchActi", "afterTextChanged " + s.toString());
                updateEmptyView(s);
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Action codes from IME_ACTION_NONE up to IME_ACTION_DONE count, which includes
                // go, search, send and next, but not IME_ACTION_UNSPECIFIED (0). Returning false
                // leaves the default handling in place.
                if (actionId <= EditorInfo.IME_ACTION_DONE && actionId >= EditorInfo.IME_ACTION_NONE) {
                    if (editText.getText().toString().startsWith("http")) {
                        String url = editText.getText().toString();
                        Intent intent = BrowserActivity.createIntent(QsSearchActivity.this, "", url);
                        startActi(intent);
                    }
                }
                return false;
            }
        });

        // The overlay starts out visible, because no text has been typed yet.
        updateEmptyView("");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sc_kh_tv_cancel) {
            hideSoftInput();
            finish();
            statClick("g_click_kh_ss_qx");
        }
    }

    @Override
    public void onCreateActivity(Bundle savedInstanceState) {
        super.onCreateActivity(savedInstanceState);
        // The keyboard opens with the screen, and the window resizes to stay above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(2131427491);
        setTitleBarVisibility(View.GONE);
        initViews();
    }
}
