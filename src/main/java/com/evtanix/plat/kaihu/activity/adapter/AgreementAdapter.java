/*
 * Lists agreement names wrapped in 《》 marks. Items may be DigitalAgreement objects or any other
 * value.
 */
package com.evtanix.plat.kaihu.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.model.DigitalAgreement;

import java.util.List;

/**
 * 开户协议名称列表（《协议名》），点击由页面请求协议内容。
 */
public class AgreementAdapter extends BaseListAdapter<Object, AgreementAdapter.AgreementViewHolder> {

    public AgreementAdapter(Context context, List<Object> agreements) {
        super(context, agreements);
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated without being attached, and the list adds them itself.
        return new AgreementViewHolder(inflater.inflate(R.layout.item_agreement_name, parent, false));
    }

    @Override
    public void bindViewHolder(AgreementViewHolder holder, int position, Object agreement) {
        // A DigitalAgreement shows its title, and anything else shows its string form. A plain
        // string Risk Notice becomes 《Risk Notice》, and a null item becomes 《null》.
        String name = agreement instanceof DigitalAgreement
                ? ((DigitalAgreement) agreement).getTitle() : String.valueOf(agreement);
        holder.nameView.setText("《" + name + "》");
    }

    static class AgreementViewHolder extends ViewHolder {
        TextView nameView;

        AgreementViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.agreement_name);
        }
    }
}
