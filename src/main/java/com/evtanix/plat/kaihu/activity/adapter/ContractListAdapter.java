/*
 * Shows electronic contracts as rows of names, and the list grows as addContracts appends pages.
 */
package com.evtanix.plat.kaihu.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.model.EContract;

import java.util.ArrayList;
import java.util.List;

/**
 * 电子合同列表：每行显示合同名称，点击由页面处理。
 */
public class ContractListAdapter extends BaseListAdapter<EContract, ContractListAdapter.ContractViewHolder> {

    /**
     * Starts with an empty list so that addContracts can append right away.
     */
    public ContractListAdapter(Context context) {
        super(context, new ArrayList<EContract>());
    }

    public ContractListAdapter(Context context, List<EContract> contracts) {
        super(context, contracts);
    }

    public void addContracts(List<EContract> contracts) {
        // If the list given to the constructor was null, a new one is made on the first append.
        if (items == null) {
            items = new ArrayList<>();
        }
        // contracts must not be null because addAll rejects it. Duplicates are kept, so appending
        // the same page twice lists each contract twice.
        items.addAll(contracts);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return new ContractViewHolder(inflater.inflate(R.layout.item_contract, parent, false));
    }

    @Override
    public void bindViewHolder(ContractViewHolder holder, int position, EContract contract) {
        holder.nameView.setText(contract.getEcontractName());
    }

    static class ContractViewHolder extends ViewHolder {
        TextView nameView;

        ContractViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.contract_name);
        }
    }
}
