/*
 * Feeds an expandable list with one group, whose title comes from a string resource and whose
 * children are the given arbitration ways. setSelectedWay stores the chosen way and redraws the
 * list, and getChildView ticks the row whose id matches it.
 */
package com.evtanix.plat.kaihu.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.model.ArbitrationWay;

import java.util.List;

/**
 * 仲裁方式：一组"其他仲裁方式"，组内每行一种方式，选中的一行打勾。
 */
public class ArbitrationWayAdapter extends BaseExpandableListAdapter {
    private final LayoutInflater inflater;
    private final String groupTitle;
    private final List<ArbitrationWay> ways;
    /**
     * Null means no row is ticked; the match is by id, not by reference.
     */
    private ArbitrationWay selectedWay;

    public ArbitrationWayAdapter(Context context, List<ArbitrationWay> ways) {
        this.inflater = LayoutInflater.from(context);
        this.groupTitle = context.getString(R.string.arbitration_way_other);
        this.ways = ways;
    }

    public void setSelectedWay(ArbitrationWay way) {
        selectedWay = way;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        // An empty list gives no group at all, so the header row does not appear either.
        return ways.isEmpty() ? 0 : 1;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The group position is ignored because there is only one group.
        return ways.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupTitle;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return ways.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they are not stable when the list changes.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Recycled group views are reused, and only the title is set again.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_arbitration_group, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.arbitration_group_name)).setText(groupTitle);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_arbitration_way, parent, false);
        }
        ArbitrationWay way = ways.get(childPosition);
        CheckedTextView nameView = (CheckedTextView) convertView.findViewById(R.id.arbitration_way_name);
        nameView.setText(way.getName());
        // A row is ticked only when both ids are present and equal. A way with a null id is never
        // ticked, and setSelectedWay(null) removes every tick.
        nameView.setChecked(selectedWay != null && way.getId() != null && way.getId().equals(selectedWay.getId()));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // True so that a tap on a way reaches the list's child click listener.
        return true;
    }
}
