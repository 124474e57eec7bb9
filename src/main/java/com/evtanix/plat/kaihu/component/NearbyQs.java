/*
 * init inflates comp_nearby_qs into this view and sends clicks on both entry layouts to onClick.
 * showData then fills those entries from HomeDataManager's list. Each filled layout keeps its Qs
 * as a tag, and onClick reads it back to open that broker by id through CommonUtil.
 */
package com.evtanix.plat.kaihu.component;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.manager.HomeDataManager;
import com.evtanix.plat.kaihu.model.Qs;
import com.evtanix.plat.kaihu.support.ImageLoader;
import com.evtanix.plat.kaihu.util.CommonUtil;

import java.util.List;

/**
 * 附近券商: the (at most two) brokers nearest to the user's location, as the home page data
 * (HomeDataManager, "nearest") holds them; hidden when there are none.
 */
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
    public void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.comp_nearby_qs, this, true);
        underView = findViewById(R.id.comp_nearby_qs_under_view);
        findViewById(R.id.qs1Layout).setOnClickListener(this);
        findViewById(R.id.qs2Layout).setOnClickListener(this);
    }

    @Override
    public void showData() {
        List<Qs> qsList = HomeDataManager.getInstance().getQsList();
        // A null or empty list hides the whole component; only the first two entries are ever
        // shown, and any further ones are ignored.
        if (qsList == null || qsList.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        showQs(qsList.get(0), R.id.qs1Layout, R.id.qsName1, R.id.qsIv1);
        View second = findViewById(R.id.qs2Layout);
        // With exactly one broker the second layout is hidden, so a tag left from an earlier call
        // cannot be clicked.
        if (qsList.size() > 1) {
            second.setVisibility(VISIBLE);
            showQs(qsList.get(1), R.id.qs2Layout, R.id.qsName2, R.id.qsIv2);
        } else {
            second.setVisibility(GONE);
        }
    }

    private void showQs(Qs qs, int layoutId, int nameId, int logoId) {
        findViewById(layoutId).setTag(qs);
        ((TextView) findViewById(nameId)).setText(qs.getName());
        // The view's context is cast to Activity, so this component must be built with an Activity
        // context or the cast throws.
        ImageLoader.with((Activity) getContext()).setUrl(qs.getQsLogoUrl())
                .setPlaceholder(R.drawable.kaihu_qs_logo_def).into((ImageView) findViewById(logoId));
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();

        // Both broker entries share this handler, and each layout's tag must hold the Qs it shows.
        if (id == R.id.qs1Layout || id == R.id.qs2Layout) {
            Qs st = (Qs) v.getTag();
            if (st == null) return;

            CommonUtil.openQsById(getContext(), st.getQsId(), "");
        }
    }
}
