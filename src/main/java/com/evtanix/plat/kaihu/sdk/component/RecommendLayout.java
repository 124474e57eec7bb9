/*
 * Lists recommendation items taken from HomeDataManager and performs each item's jump action when
 * it is tapped. init inflates the layout and wires the click listener. showData reads the current
 * list and hands it to update, which hides the whole component when there is nothing to show.
 */
package com.evtanix.plat.kaihu.sdk.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.evtanix.plat.kaihu.sdk.R;
import com.evtanix.plat.kaihu.activity.adapter.RecommendAdapter;
import com.evtanix.plat.kaihu.component.BaseComp;
import com.evtanix.plat.kaihu.jump.Jump;
import com.evtanix.plat.kaihu.manager.HomeDataManager;
import com.evtanix.plat.kaihu.model.Recommend;
import com.evtanix.plat.kaihu.stat.StatsReporter;
import com.evtanix.plat.kaihu.util.AppUtils;
import com.evtanix.plat.kaihu.view.ExpandListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommendLayout extends BaseComp {
    private static final String TAG = "RecommentLayout";
    private ExpandListView mLv;

    public RecommendLayout(Context context) {
        super(context);
    }

    public RecommendLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecommendLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A null or empty list hides the component and leaves the old adapter in place. Otherwise the
     * view becomes visible, and each call replaces any previous adapter with a fresh one.
     */
    private void update(List<Recommend> list) {
        if (list != null && !list.isEmpty()) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
            return;
        }
        RecommendAdapter adapter = new RecommendAdapter(getContext(), list);
       mLv.setAdapter(adapter);
    }



    @Override
    public void init() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.kh_recommend, this, true);
        // The bottom line is looked up on this component and stored in the inherited underView
        // field.
        underView = findViewById(R.id.recommend_bottom);
        mLv = (ExpandListView) contentView.findViewById(R.id.lv_recommend);
        mLv.setOnItemClickListener(new ExpandListView.OnItemClickListener() {
            @Override
            public void onItemClick(ExpandListView adapterView, View view, int position, long id) {
                Recommend re = (Recommend) adapterView.getItem(position);
                String action = re.getJumpAction();
                // Items without a jump action ignore the tap entirely, so there is no navigation
                // and no click event with the item's info_id.
                if(!TextUtils.isEmpty(action)){
                    Jump jump = Jump.fromUrl(action);
                    AppUtils.performJump(getContext(),jump);

                    Map<String,String> extra = new HashMap<>();
                    extra.put("info_id",re.getId());
                    StatsReporter.trackEventWithParams(getContext(),"g_click_jx_yzyyw",extra);
                }


            }
        });
    }

    @Override
    public void showData() {
        List<Recommend> reList = HomeDataManager.getInstance().getRecommendList();
        update(reList);
    }
}
