/*
 * Search screen over the recommended broker list. Each text change filters a SecurityFirmAdapter,
 * and the adapter's result callback shows or hides the no-result view. A transparent background
 * that swallows touches is shown while the query is empty and hidden once text is typed. An editor
 * action on text starting with "http" opens it in BrowserActivity, and one special keyword can
 * open an overlay.
 */
package com.evtanix.plat.kaihu.activity;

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

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.adapter.SecurityFirmAdapter;
import com.evtanix.plat.kaihu.model.BrokerInfo;
import com.evtanix.plat.kaihu.support.BuryPointOverlay;
import com.evtanix.plat.kaihu.support.KaihuManager;
import com.evtanix.plat.kaihu.support.SwitchConfig;
import com.evtanix.plat.kaihu.util.KaiHuLogger;
import com.evtanix.plat.kaihu.view.divider.DividerListView;

import java.util.List;

public class QsSearchActivity extends BaseActivity {
    private View bgTransparent;

    private void setupSearch() {
        View backview = findViewById(R.id.cancel);
        backview.setOnClickListener(this);

        bgTransparent = findViewById(R.id.bg_transparent);
        // Consuming every touch keeps taps from reaching the views underneath while this
        // background is visible.
        bgTransparent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        final DividerListView lv = (DividerListView) findViewById(R.id.lv);
        final View noresultView = findViewById(R.id.noResultTv);
        final EditText searchEt = (EditText) findViewById(R.id.searchEt);
        final List<BrokerInfo> securityFirmList = KaihuManager.getInstance().getRecommendQsList();
        final SecurityFirmAdapter adapter = new SecurityFirmAdapter(this, securityFirmList, lv);
        adapter.setResultListener(new SecurityFirmAdapter.ResultListener() {
            @Override
            public void onResult(boolean hasResult) {
                if (hasResult) {
                    noresultView.setVisibility(View.GONE);
                } else {
                    noresultView.setVisibility(View.VISIBLE);
                }
            }
        });

        lv.setAdapter(adapter);
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Only when the login switch is enabled, the whole query, lower-cased, is compared
                // with the keyword, so any letter case matches.
                if (SwitchConfig.isLoginEnabledStatic(QsSearchActivity.this)) {
                    if (charSequence.toString().toLowerCase().equals("maidian")) {
                        // From API 23, without overlay permission, the user is sent to this
                        // package's overlay settings and the page stays open. Otherwise the
                        // overlay is shown, the keyboard hidden and the page closed.
                        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && !Settings.canDrawOverlays(QsSearchActivity.this)) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                            startActivity(intent);
                        } else {
                            BuryPointOverlay.getInstance().show(QsSearchActivity.this);
                            hideKeyboardIfShown();
                            finish();
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Filtering uses the final text, and the outcome arrives through the adapter's
                // ResultListener, which toggles the no-result view.
                adapter.getFilter().filter(editable);
                KaiHuLogger.debug("QsSearchActi", "afterTextChanged " + editable.toString());

                setBackgroundVisibility(editable);
            }
        });

        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView tv, int actionId, KeyEvent keyEvent) {
                // The range runs from IME_ACTION_NONE to IME_ACTION_DONE, which covers go, search,
                // send, next and done. Returning false leaves the default editor handling in
                // place.
                if (actionId <= EditorInfo.IME_ACTION_DONE && actionId >= EditorInfo.IME_ACTION_NONE) {
                    final String keywords = searchEt.getText().toString();

                    if (keywords.startsWith("http")) {
                        final Intent intent = BrowserActivity.createIntent(QsSearchActivity.this, "", keywords);
                        startIntent(intent);
                    }
                }
                return false;
            }
        });

        // An empty initial query makes the touch-blocking background visible.
        setBackgroundVisibility("");
    }

    private void setBackgroundVisibility(CharSequence keyword) {
        if (TextUtils.isEmpty(keyword)) {
            bgTransparent.setVisibility(View.VISIBLE);
        } else {
            bgTransparent.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel) {
            // The keyboard is hidden before finishing so it does not stay up over the previous
            // screen.
            hideKeyboardIfShown();
            finish();
        }
    }

    @Override
    public void onInitContent(Bundle savedInstanceState) {
        super.onInitContent(savedInstanceState);
        // The keyboard opens with the page, and the window resizes so the results stay visible
        // above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.kaihu_page_qs_search);
        setTitleVisibility(View.GONE);

        setupSearch();
    }
}
