/*
 * Shows a growing list of styled text lines. Items start as an empty list owned by the adapter,
 * addItem appends one line and refreshes, clearItems empties the list, and each row is a TextView
 * built in code.
 */
package com.evtanix.plat.kaihu.sdk.activity.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtanix.plat.kaihu.sdk.R;

import java.util.ArrayList;

public class TextListAdapter extends BaseHolderAdapter<SpannableString, TextListAdapter.TextHolder> {

    public TextListAdapter(Context context) {
        // Starting with a mutable list lets addItem and clearItems change it in place.
        super(context, new ArrayList<SpannableString>());
    }

    @Override
    public ViewHolderBase createViewHolder(ViewGroup parent, int viewType) {
        TextView itemView = new TextView(context);
        itemView.setTextColor(context.getResources().getColor(R.color.item_user_comment_color));
        // The single-argument setTextSize uses scaled pixels, so this is 13sp.
        itemView.setTextSize(13);
        return new TextHolder(itemView);
    }

    public void addItem(SpannableString item) {
        if (items != null) {
            items.add(item);
            notifyDataSetChanged();
        }
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public void bindViewHolder(TextHolder viewHolder, int position, SpannableString item) {
        viewHolder.textView.setText(item);
    }

    class TextHolder extends ViewHolderBase {
        TextView textView;

        public TextHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView;
        }
    }
}
