/*
 * Holds the messages in the single list made at construction, which refresh, paging, selection and
 * deletion all change. Edit mode and each message's checked flag control the checkboxes, and every
 * change ends with a redraw.
 */
package com.evtanix.plat.kaihu.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.model.PushMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 消息中心列表：标题、时间、内容，编辑模式下显示勾选框。
 */
public class MsgCenterAdapter extends BaseListAdapter<PushMessage, MsgCenterAdapter.MsgViewHolder> {
    private boolean editMode;

    public MsgCenterAdapter(Context context) {
        super(context, new ArrayList<PushMessage>());
    }

    public List<PushMessage> getData() {
        // Returns the live list rather than a copy; changes made to it show after the next redraw.
        return items;
    }

    public void setData(List<PushMessage> data) {
        // Clears the list before appending, so a null page leaves an empty list that is still
        // redrawn.
        items.clear();
        addData(data);
    }

    public void addData(List<PushMessage> data) {
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public void clearSelection() {
        for (PushMessage message : items) {
            message.setChecked(false);
        }
        notifyDataSetChanged();
    }

    public boolean isAllSelected() {
        for (PushMessage message : items) {
            if (!message.isChecked()) {
                return false;
            }
        }
        // An empty list never counts as all selected, so select-all on no rows changes nothing but
        // still redraws.
        return !items.isEmpty();
    }

    /**
     * Selects every row, or clears them all when every row is already selected.
     */
    public void toggleSelectAll() {
        // With three rows and two checked, all three become checked; with all three checked, all
        // of them are cleared.
        boolean select = !isAllSelected();
        for (PushMessage message : items) {
            message.setChecked(select);
        }
        notifyDataSetChanged();
    }

    public void deleteSelected() {
        // Rows are removed through the iterator, which avoids a ConcurrentModificationException
        // while walking the list.
        Iterator<PushMessage> it = items.iterator();
        while (it.hasNext()) {
            if (it.next().isChecked()) {
                it.remove();
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return new MsgViewHolder(inflater.inflate(R.layout.item_msg_center, parent, false));
    }

    @Override
    public void bindViewHolder(MsgViewHolder holder, int position, PushMessage message) {
        holder.titleView.setText(message.getTitle());
        holder.titleView.setSingleLine(message.isSingleLine());
        // Formatted with a four-digit year and 24-hour time.
        holder.timeView.setText(message.getTime("yyyy-MM-dd HH:mm"));
        holder.contentView.setText(message.getContent());
        // INVISIBLE rather than GONE, so read and unread rows keep the same layout.
        holder.unreadView.setVisibility(message.isRead() ? View.INVISIBLE : View.VISIBLE);
        holder.checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // The checked state is set again on every bind, even while the box is hidden, so a
        // recycled row does not keep an old tick.
        holder.checkBox.setChecked(message.isChecked());
    }

    static class MsgViewHolder extends ViewHolder {
        TextView titleView;
        TextView timeView;
        TextView contentView;
        View unreadView;
        CheckBox checkBox;

        MsgViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.msg_title);
            timeView = (TextView) itemView.findViewById(R.id.msg_time);
            contentView = (TextView) itemView.findViewById(R.id.msg_content);
            unreadView = itemView.findViewById(R.id.msg_unread);
            checkBox = (CheckBox) itemView.findViewById(R.id.msg_check);
        }
    }
}
