/*
 * Adapter that shows each CharSequence item in the single TextView of the text_item layout.
 */
package com.evtanix.plat.kaihu.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;

/**
 * 功能描述：显示文本的Adapter
 */
public class TextAdapter extends BaseListAdapter<CharSequence, TextAdapter.TextItemViewHolder> {

    public TextAdapter(Context context) {
        // Passes null as the initial item list to BaseListAdapter.
        super(context, null);
    }

    @Override
    public void bindViewHolder(TextItemViewHolder holder, int position, CharSequence item) {
        // setText takes the CharSequence as is, so styled spans in an item are kept.
        holder.textView.setText(item);
    }

    public TextItemViewHolder createViewHolder(ViewGroup parent, int viewType) {
        // Gets an inflater from context on each call rather than using the base class's inflater
        // field; attachToRoot is false so the list adds the row.
        View itemView = LayoutInflater.from(context).inflate(R.layout.text_item, parent, false);
        TextItemViewHolder holder = new TextItemViewHolder(itemView);
        return holder;
    }

    class TextItemViewHolder extends BaseViewHolder {

        TextView textView;

        public TextItemViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.text);
        }
    }
}
