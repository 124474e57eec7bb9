/*
 * Shows a titled list of supported bank cards in a dialog, styled KaihuConfirmDialog unless
 * another theme is given. The constructor sets the layout and looks up the title, list and close
 * views once, so the setters work any time after construction. Callers fill the rows through
 * setAdapter and may reveal the close footer, whose tap dismisses the dialog.
 */
package com.evtanix.plat.kaihu.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;

/**
 * 支持的银行卡列表框：标题、列表和一个关闭按钮（footer，默认隐藏）。
 */
public class BankCardListDialog extends Dialog implements View.OnClickListener {

    private TextView titleView;
    private ListView listView;
    private View footerView;

    public BankCardListDialog(Context context) {
        this(context, R.style.KaihuConfirmDialog);
    }

    public BankCardListDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.kaihu_dialog_bank_card_list);
        titleView = (TextView) findViewById(R.id.tv_bank_list_title);
        listView = (ListView) findViewById(R.id.lv_bank_cards);
        footerView = findViewById(R.id.btn_bank_list_close);
        footerView.setOnClickListener(this);
        // Hidden until setFooterVisibility shows it, so by default the dialog closes by a tap
        // outside or by back.
        footerView.setVisibility(View.GONE);
        setCanceledOnTouchOutside(true);
    }

    public TextView getTitleView() {
        return titleView;
    }

    /**
     * Both setTitle overrides write to the layout's own title view, not the window title.
     */
    @Override
    public void setTitle(int titleId) {
        titleView.setText(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setFooterVisibility(int visibility) {
        footerView.setVisibility(visibility);
    }

    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_bank_list_close) {
            dismiss();
        }
    }
}
