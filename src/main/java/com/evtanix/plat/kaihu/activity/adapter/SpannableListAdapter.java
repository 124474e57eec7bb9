/*
 * Shows a growing list of styled text lines, each in a plain TextView built in code rather than
 * from a layout. Callers append lines and can clear them, and the list starts out empty so that
 * both work from the first call.
 */
package com.evtanix.plat.kaihu.activity.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;

import java.util.ArrayList;

/**
 * SpannableString 文本列表适配器
 * <p/>
 */
public class SpannableListAdapter extends BaseListAdapter<SpannableString, SpannableListAdapter.TextViewHolder> {

    public SpannableListAdapter(Context context) {
        super(context, new ArrayList<SpannableString>());
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        // The TextView is itself the row, so the holder tags it and binding writes straight into
        // it.
        TextView tv = new TextView(context);
        tv.setTextColor(context.getResources().getColor(R.color.kaihu_white_pressed));
        tv.setTextSize(13);
        return new TextViewHolder(tv);
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void append(SpannableString data) {
        // Unlike the base add, this drops the line when items was set to null through setItems.
        if (items != null) {
            items.add(data);

            notifyDataSetChanged();
        }
    }

    @Override
    public void bindViewHolder(TextViewHolder holder, int position, SpannableString modelData) {
        holder.textView.setText(modelData);
    }

    class TextViewHolder extends ViewHolder {
        TextView textView;

        public TextViewHolder(View v) {
            super(v);
            textView = (TextView) v;

        }

    }
}
