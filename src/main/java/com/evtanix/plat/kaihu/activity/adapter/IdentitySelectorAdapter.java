/*
 * Runs a multi-select list in which tapping a row flips its own checked flag. After each change
 * refreshNoneIcon scans every row and shows the outside none icon only while no row is checked.
 * clearChecked resets every row and refreshes the icon the same way.
 */
package com.evtanix.plat.kaihu.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.component.identity.IdentityData;

import java.util.List;

/**
 * 多选列表：点击一行切换勾选；没有任何勾选时显示"无"的勾选图标。
 */
public class IdentitySelectorAdapter extends BaseListAdapter<IdentityData.Data, IdentitySelectorAdapter.SelectorViewHolder> {
    /**
     * Icon belongs to the page, outside the list; this adapter only switches its visibility.
     */
    private final ImageView noneIcon;

    public IdentitySelectorAdapter(Context context, List<IdentityData.Data> items, ImageView noneIcon) {
        super(context, items);
        this.noneIcon = noneIcon;
    }

    /**
     * Unchecks every row; the "none" icon then shows.
     */
    public void clearChecked() {
        for (IdentityData.Data data : items) {
            data.setChecked(false);
        }
        refreshNoneIcon();
        notifyDataSetChanged();
    }

    private void refreshNoneIcon() {
        boolean anyChecked = false;
        for (IdentityData.Data data : items) {
            // Goes through every row without stopping early. With three rows and one checked the
            // icon hides, and unchecking that row shows it again.
            anyChecked |= data.isChecked();
        }
        noneIcon.setVisibility(anyChecked ? View.GONE : View.VISIBLE);
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return new SelectorViewHolder(inflater.inflate(R.layout.item_identity_selector, parent, false));
    }

    @Override
    public void bindViewHolder(SelectorViewHolder holder, int position, final IdentityData.Data data) {
        holder.textView.setText(data.getText());
        // INVISIBLE keeps the check icon's space, so the row's width stays the same whether it is
        // checked or not.
        holder.checkIcon.setVisibility(data.isChecked() ? View.VISIBLE : View.INVISIBLE);
        // The listener is replaced on every bind and captures this row's data, so a recycled view
        // flips the item it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                data.setChecked(!data.isChecked());
                refreshNoneIcon();
                notifyDataSetChanged();
            }
        });
    }

    static class SelectorViewHolder extends ViewHolder {
        TextView textView;
        ImageView checkIcon;

        SelectorViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.selector_text);
            checkIcon = (ImageView) itemView.findViewById(R.id.selector_check);
        }
    }
}
