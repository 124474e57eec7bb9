/*
 * Shows a list of plain text messages, one per row, using the shared base adapter: getView asks
 * createViewHolder for a row only when none is recycled, then bindViewHolder puts the message into
 * that row's text view.
 */
package com.evtanix.plat.kaihu.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;

/**
 * AnyChat视频等待消息列表适配器
 * <p/>
 */
public class AnyChatMessageAdapter extends BaseListAdapter<CharSequence, AnyChatMessageAdapter.MessageViewHolder> {

    public AnyChatMessageAdapter(Context context) {
        // Starts with no list at all; the base add method creates one when the first message
        // arrives.
        super(context, null);
    }

    @Override
    public void bindViewHolder(MessageViewHolder holder, int position, CharSequence modelData) {
        holder.textView.setText(modelData);
    }

    @Override
    public MessageViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(context).inflate(R.layout.kaihu_item_anychat_video_message, parent, false);
        MessageViewHolder holder = new MessageViewHolder(layout);
        return holder;
    }

    class MessageViewHolder extends ViewHolder {
        TextView textView;

        public MessageViewHolder(View v) {
            super(v);
            textView = (TextView) v.findViewById(R.id.tv_content);
        }
    }
}
