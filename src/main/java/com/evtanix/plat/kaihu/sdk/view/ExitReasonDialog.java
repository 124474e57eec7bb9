/*
 * Lists reasons for leaving, taken from one of two fixed sets, and reports the tracking event ID
 * of the one the user taps. The plain show() does nothing, so the dialog only appears through
 * showReasons, which binds the chosen set, installs the click handler and then shows it. A tap
 * records the event, dismisses the dialog and hands the event ID, not the text, to the listener.
 */
package com.evtanix.plat.kaihu.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.evtanix.plat.kaihu.sdk.R;
import com.evtanix.plat.kaihu.sdk.activity.adapter.BaseHolderAdapter;
import com.evtanix.plat.kaihu.sdk.activity.adapter.ViewHolderBase;
import com.evtanix.plat.kaihu.sdk.api.EventTracker;

import java.util.Arrays;
import java.util.List;

public class ExitReasonDialog extends Dialog {
    private ExpandListView reasonList;

    /**
     * Paired by index with EVENT_IDS_1, so the two arrays must keep the same length and order.
     */
    private static final String[] REASONS_1 = {"暂时不想开户",
            "没带身份证或银行卡",
            "开户过程遇到问题",
            "流程太繁琐下次再开",
            "视频排队等待太久"
    };
    private static final String[] EVENT_IDS_1 = {
            "g_tuichu_click_01zsbxkh",
            "g_tuichu_click_02mdsfzhk",
            "g_tuichu_click_03khgcydwt",
            "g_tuichu_click_04lcfsxczk",
            "g_tuichu_click_05sppddtj"
    };
    /**
     * Paired by index with EVENT_IDS_2 in the same way.
     */
    private static final String[] REASONS_2 = {"暂时不想开户",
            "没带身份证或银行卡",
            "视频排队等待太久",
            "页面点击没反应无法继续",
            "已完成开户"
    };
    private static final String[] EVENT_IDS_2 = {
            "g_qsh5_tuichu_click_01zsbxkh",
            "g_qsh5_tuichu_click_02mdsfzhk",
            "g_qsh5_tuichu_click_03sppdddtj",
            "g_qsh5_tuichu_click_04ymdjmfywfjx",
            "g_qsh5_tuichu_click_05ywckh"
    };

    /**
     * The two-argument constructor ignores its theme argument and always uses Dialog_KHSDK.
     */
    public ExitReasonDialog(@NonNull Context context) {
        this(context, 0);
    }

    /**
     * Empty, so the dialog cannot appear before showReasons has bound its list.
     */
    @Deprecated
    @Override
    public void show() {

    }

    /**
     * Any dataSource other than 1 or 2 throws, as does a set whose reasons and IDs differ in
     * length.
     */
    public void showReasons(int dataSource,  final OnReasonSelectedListener listener) {
        String[] dataList = null;
        String[] eventIds = null;
        if (dataSource == 1) {
            dataList = REASONS_1;
            eventIds = EVENT_IDS_1;
        } else if (dataSource == 2) {
            dataList = REASONS_2;
            eventIds = EVENT_IDS_2;
        }
        if (dataList == null || dataList.length != eventIds.length) {
            throw new RuntimeException("data source is not error");
        }
        reasonList.setAdapter(new ReasonAdapter(getContext(), Arrays.asList(dataList)));
        final String[] ids = eventIds;
        reasonList.setOnItemClickListener(new ExpandListView.OnItemClickListener() {
            @Override
            public void onItemClick(ExpandListView listView, View view, int position, long id) {
                // The position indexes the event ID array that matches the adapter's list.
                String reasonId = ids[position];
                EventTracker.trackEventSimple(view.getContext(), reasonId);
                dismiss();
                if (listener != null) {
                    listener.onReasonSelected(reasonId);
                }
            }
        });
        // A failure while showing is printed and not rethrown.
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ExitReasonDialog(@NonNull Context context, int themeResId) {
        super(context, R.style.Dialog_KHSDK);
        View view = LayoutInflater.from(context).inflate(R.layout.khsdk_dialog_exit_reason, null);
        reasonList = (ExpandListView) view.findViewById(R.id.elist_reason);
        reasonList.setDividerDrawable(new ColorDrawable(context.getResources().getColor(R.color.khsdk_global_dividing_color)));
        reasonList.setDividerSize(context.getResources().getDimensionPixelOffset(R.dimen.khsdk_list_divider_size));

        setContentView(view);
    }

    /**
     * Shows each reason string as the text of a button in its row.
     */
    private static class ReasonAdapter extends BaseHolderAdapter<String, ViewHolderBase> {

        public ReasonAdapter(Context context, List<String> liststr) {
            super(context, liststr);
        }

        @Override
        public ViewHolderBase createViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.khsdk_dialog_exit_reason_item, parent, false);
            return new ViewHolderBase(view);
        }

        @Override
        public void bindViewHolder(ViewHolderBase vh, int position, String data) {
            Button button = (Button) vh.findViewCached(R.id.btn_confirm);
            button.setText(data);
        }
    }

    public interface OnReasonSelectedListener {
        void onReasonSelected(String id);
    }
}
