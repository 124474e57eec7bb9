/*
 * Binds a list of AccountInfo entries to rows with two texts each, showing the entry's name and
 * value. Rows are inflated with the inflater inherited from BaseListAdapter.
 */
package com.evtanix.plat.kaihu.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.model.AccountInfo;

import java.util.List;

/**
 * The opened-account summary on OpenAccountInfoSureActi: one row per item, its name and value.
 */
public class AccountInfoAdapter extends BaseListAdapter<AccountInfo, AccountInfoAdapter.AccountInfoViewHolder> {

    public AccountInfoAdapter(Context context, List<AccountInfo> items) {
        super(context, items);
    }

    @Override
    public void bindViewHolder(AccountInfoViewHolder holder, int position, AccountInfo item) {
        // Both texts are set on every bind, so a reused row never keeps the previous entry's
        // values.
        holder.nameView.setText(item.getName());
        holder.valueView.setText(item.getValue());
    }

    public AccountInfoViewHolder createViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the list attaches the row itself, while parent still
        // supplies the layout params.
        View itemView = inflater.inflate(R.layout.item_account_info, parent, false);
        return new AccountInfoViewHolder(itemView);
    }

    class AccountInfoViewHolder extends BaseViewHolder {
        TextView nameView;
        TextView valueView;

        public AccountInfoViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            valueView = (TextView) itemView.findViewById(R.id.tv_value);
        }
    }
}
