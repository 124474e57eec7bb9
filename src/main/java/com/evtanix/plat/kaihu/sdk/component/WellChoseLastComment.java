/*
 * Inflates a single link view. On tap it opens the in-app browser activity on the URL held in the
 * kh_well_chose_url string resource. The URL is read from resources each time the view is tapped,
 * not once at init, so it always reflects the current resource configuration.
 */
package com.evtanix.plat.kaihu.sdk.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.evtanix.plat.kaihu.sdk.R;
import com.evtanix.plat.kaihu.component.BaseComp;
import com.evtanix.plat.kaihu.activity.BrowserActivity;
import com.evtanix.plat.kaihu.util.IntentUtil;

public class WellChoseLastComment extends BaseComp {
    public WellChoseLastComment(Context context) {
        super(context);
    }

    public WellChoseLastComment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init() {
        View view = View.inflate(getContext(), R.layout.kh_last_well_chose_comment, this);
        view.findViewById(R.id.well_chose).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.startIntent(getContext(), BrowserActivity.createIntent(getContext(), "", getResources().getString(R.string.kh_well_chose_url)));
            }
        });
    }


}
