/*
 * Multi-select screen built from JSON option data in the "identity_data" extra; it returns the
 * chosen keys to the caller as an activity result. A default option whose text matches
 * R.string.default_unbelievable_data is taken out of the list, or created with key "-11" if
 * absent, and is returned only when nothing is checked. The remaining items get their checked
 * state from the "selected_value" extra via ComponentViewModel.valuesToSelectData. An optional
 * free-text footer supplies a value for checked items whose text contains "其他". Tapping the right
 * title button builds the result.
 */
package com.evtanix.plat.kaihu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.util.json.JsonUtil;
import com.evtanix.plat.kaihu.component.identity.ComponentViewModel;
import com.evtanix.plat.kaihu.component.identity.IdentityData;
import com.evtanix.plat.kaihu.manager.AccountConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 信用信息多选的通用框架
 */
public class IntegrityMultiSelectorActi extends BaseActivity {
    /**
     * Shared with the adapter, which receives it in initView.
     */
    ImageView noneIcon;
    private ListView listView;
    List<IdentityData.Data> items = null;
    com.evtanix.plat.kaihu.activity.adapter.IdentitySelectorAdapter adapter;
    private EditText otherInput;

    /**
     * Returned when no item is checked; it is never part of items.
     */
    private IdentityData.Data defaultItem;

    /**
     * Builds the footer that holds the free-text input and stores the EditText in otherInput so
     * clickRightLayout can read it.
     */
    private View createOtherInputView() {

        LinearLayout window = new LinearLayout(that);
        window.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        EditText inputView = new EditText(that);
        inputView.setHint(R.string.input_other_tip);
        int inputHeight = getResources().getDimensionPixelOffset(R.dimen.input_text_box_height);
        // A width of -1 is MATCH_PARENT.
        LinearLayout.LayoutParams inputLp = new LinearLayout.LayoutParams(-1, inputHeight);
        int margin = getResources().getDimensionPixelOffset(R.dimen.input_text_box_margin);
        inputLp.leftMargin = margin;
        inputLp.topMargin = margin;
        inputLp.rightMargin = margin;
        inputView.setLayoutParams(inputLp);
        inputView.setHintTextColor(getResources().getColor(R.color.form_line));
        inputView.setTextColor(getResources().getColor(R.color.text_secondary));
        inputView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_normal));
        inputView.setBackgroundResource(R.drawable.input_bg);
        inputView.setGravity(Gravity.TOP);
        // Horizontal padding equals the margin; there is no vertical padding, so with Gravity.TOP
        // the text starts at the top edge.
        inputView.setPadding(margin, 0, margin, 0);
        otherInput = inputView;

        window.addView(inputView);
        return window;
    }


    @Override
    protected void clickRightLayout() {
        // Joins the keys of checked items, each followed by "|": if items with keys A and C are
        // checked, the result is "A|C|". With nothing checked, the result is the default key
        // alone, for example "-11" when it was created.
        boolean hasChecked = false;
        StringBuilder sb = new StringBuilder();
        for (IdentityData.Data data : items) {
            if (data.isChecked()) {
                hasChecked = true;
                sb.append(data.getKey());
                // For such an item, empty footer input stops the result with a toast, while
                // non-empty input is sent as "selected_data_other_value". With no footer
                // (otherInput null), the item passes without text.
                if (data.getText().contains("其他")) {
                    if (otherInput != null) {
                        String other = otherInput.getText().toString();
                        if (TextUtils.isEmpty(other)) {
                            toast(R.string.input_other_tip);
                            return;
                        } else {
                            getIntent().putExtra("selected_data_other_value", other);
                        }
                    }
                }
                sb.append("|");
            }
        }
        if (!hasChecked) {
            sb.append(defaultItem.getKey());
        }
        // The result is written onto the launching intent and sent back with RESULT_OK.
        getIntent().putExtra("selected_data", sb.toString());
        that.setResult(Activity.RESULT_OK, getIntent());
        finish();
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setContentView(R.layout.activity_identity_selector);
        setMidText(getIntent().getStringExtra("title"));
        setRightTvText(getString(R.string.next_step));

        noneIcon = findViewById(R.id.check_none);
        listView = findViewById(R.id.listView);
        // A null result or a missing data list closes the screen at once.
        IdentityData identityData = JsonUtil.fromJson(getIntent().getStringExtra("identity_data"), IdentityData.class);
        if (identityData == null || identityData.getData() == null) {
            finish();
            return;
        }
        boolean showNone = getIntent().getBooleanExtra("show_no", true);
        if (!showNone) {
            noneIcon.setVisibility(View.GONE);
        }
        List<IdentityData.Data> all = identityData.getData();
        // Copied so that removing the default item leaves the parsed list unchanged.
        items = new ArrayList<>(all);

        String defaultKey = getString(R.string.default_unbelievable_data);
        // The first item whose text equals the default text is used.
        for (IdentityData.Data data : items) {
            if (defaultKey.equals(data.getText())) {
                defaultItem = data;
                break;
            }
        }
        if (defaultItem != null) {
            items.remove(defaultItem);
        } else {
            defaultItem = new IdentityData.Data();
            defaultItem.setKey("-11");
            defaultItem.setText(defaultKey);
        }

        String selected = getIntent().getStringExtra("selected_value");
        List<IdentityData.Data> prevSelectedData = ComponentViewModel.valuesToSelectData(selected, items);
        for (IdentityData.Data data : items) {
            // Every item is set, so only items found in prevSelectedData end up checked.
            data.setChecked(prevSelectedData.contains(data));
        }
        // noneIcon is shown only when nothing was preselected and "show_no" is true.
        if (prevSelectedData.isEmpty() && showNone) {
            noneIcon.setVisibility(View.VISIBLE);
        } else {
            noneIcon.setVisibility(View.GONE);
        }
        adapter = new com.evtanix.plat.kaihu.activity.adapter.IdentitySelectorAdapter(that, items, noneIcon);

        findViewById(R.id.header).setOnClickListener(new HeaderClickListener(this));
        listView.setFooterDividersEnabled(false);
        // addFooterView runs before setAdapter, an order that older Android versions require.
        if (AccountConfig.isOtherInputEnabled(that) || AccountConfig.isOtherInputRequired(that)) {
            listView.addFooterView(createOtherInputView());
        }
        listView.setAdapter(adapter);
    }

    public static Intent createIntent(Context context, String title, String jsonData, String selectedValue, boolean showNone) {
        Intent intent = new Intent(context, IntegrityMultiSelectorActi.class);
        intent.putExtra("title", title);
        intent.putExtra("identity_data", jsonData);
        intent.putExtra("selected_value", selectedValue);
        intent.putExtra("show_no", showNone);
        return intent;
    }
}
