/*
 * Progress item for account opening. A click on the item looks up a broker by the stored qsId and
 * hands it to CommonUtil. A click on the more-questions entry opens the history record screen
 * instead. qsId and currentStatus are read on click to choose which CommonUtil call is made.
 */
package com.evtanix.plat.kaihu.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.HistoryRecordActi;
import com.evtanix.plat.kaihu.model.BrokerInfo;
import com.evtanix.plat.kaihu.support.KaihuManager;
import com.evtanix.plat.kaihu.support.QsMgr;
import com.evtanix.plat.kaihu.util.CommonUtil;
import com.evtanix.plat.kaihu.util.IntentUtils;

/**
 * 开户进度条组合控件
 */
public class KaiHuProgress extends BaseComp implements View.OnClickListener {

  private String qsId;

  private LinearLayout rootLayout;

  private String currentStatus;

  public KaiHuProgress(Context context) {
    super(context);
  }

  public KaiHuProgress(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public KaiHuProgress(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override public void onClick(View v) {
    if (v.getId() == R.id.item_kh_progress) {
      BrokerInfo qs = KaihuManager.getInstance().findQsById(qsId);
      if (qs != null) {
        // For one broker id, when currentStatus equals either the check string or the success
        // string, a separate CommonUtil call is used; every other case passes the extra tag
        // argument.
        if (QsMgr.isSameQs("59", qs.getBrokerId()) && (getContext().getString(R.string.kaihu_check).equals(currentStatus) || getContext().getString(R.string.kaihu_success)
            .equals(currentStatus))) {
          CommonUtil.openQsPhoneUnlessSpecial(getContext(), qs);
        } else {
          CommonUtil.openQsPhone(getContext(), qs, "jxkh");
        }
      } else {
        // When no broker matches qsId, the clicked item is hidden instead of opening anything.
        v.setVisibility(View.GONE);
      }

    } else if (v.getId() == R.id.comp_tab_more_ques) {
      IntentUtils.startActivityClass(getContext(), HistoryRecordActi.class);
    }
  }
}
