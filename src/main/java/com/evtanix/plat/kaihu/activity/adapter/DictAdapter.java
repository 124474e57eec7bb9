/*
 * Lists dictionary entries by their value, with an optional tip line under each entry when the
 * constructor's showTips flag is on.
 */
package com.evtanix.plat.kaihu.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.model.Dict;

import java.util.List;

/**
 * 字典项列表：显示值，可选显示提示。
 */
public class DictAdapter extends BaseListAdapter<Dict, DictAdapter.DictViewHolder> {
    private boolean showTips;

    public DictAdapter(Context context) {
        // Starts with no items and tips hidden; updateData supplies the list later.
        this(context, null, false);
    }

    public DictAdapter(Context context, List<Dict> dicts, boolean showTips) {
        super(context, dicts);
        this.showTips = showTips;
    }

    public void updateData(List<Dict> dicts) {
        // The given list itself is kept rather than copied, and it replaces the old one in a
        // single step.
        items = dicts;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return new DictViewHolder(inflater.inflate(R.layout.item_dict, parent, false));
    }

    @Override
    public void bindViewHolder(DictViewHolder holder, int position, Dict dict) {
        holder.valueView.setText(dict.getValue());
        // A tip shows only when the flag is on and the tip is not empty, so a null or empty tip
        // hides the line.
        if (showTips && !TextUtils.isEmpty(dict.getTips())) {
            holder.tipsView.setVisibility(View.VISIBLE);
            holder.tipsView.setText(dict.getTips());
        } else {
            // Hidden explicitly so that a recycled row does not keep a previous entry's tip.
            holder.tipsView.setVisibility(View.GONE);
        }
    }

    static class DictViewHolder extends ViewHolder {
        TextView valueView;
        TextView tipsView;

        DictViewHolder(View itemView) {
            super(itemView);
            valueView = (TextView) itemView.findViewById(R.id.dict_value);
            tipsView = (TextView) itemView.findViewById(R.id.dict_tips);
        }
    }
}
