package com.evtanix.plat.kaihu.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.model.BrokerInfo;
import com.evtanix.plat.kaihu.util.CommonUtil;

public class NearbyQs extends BaseComp implements View.OnClickListener {

    public NearbyQs(Context context) {
        super(context);
    }

    public NearbyQs(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NearbyQs(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();

        // Both broker entries share this handler, and each layout's tag must hold the BrokerInfo
        // it shows.
        if (id == R.id.qs1Layout || id == R.id.qs2Layout) {
            BrokerInfo st = (BrokerInfo) v.getTag();
            // A layout with no tag yet is ignored rather than opened.
            if (st == null) return;

            CommonUtil.openQsById(getContext(), st.getBrokerId(), "");
        }
    }
}
