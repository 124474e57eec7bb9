/*
 * Startup page that loads the broker list and then hands off to one broker's opening page or to
 * the broker list. initView hides the title, shows the loading view and starts the query. A
 * success message opens the target broker. An error swaps in the error layout, whose reload button
 * queries again. openBroker takes the broker id from the launch intent, else the saved one. Every
 * path of openBroker finishes the hosting activity.
 */
package com.evtanix.plat.kaihu.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.KaihuListActi;
import com.evtanix.plat.kaihu.jump.JumpListener;
import com.evtanix.plat.kaihu.model.BrokerInfo;
import com.evtanix.plat.kaihu.support.KaihuManager;
import com.evtanix.plat.kaihu.support.QsMgr;
import com.evtanix.plat.kaihu.util.CommonUtil;
import com.evtanix.plat.kaihu.util.KaiHuLogger;

import app.net.task.ResponseHandler;

/**
 * 启动页：加载券商列表，再打开宿主指定券商的开户页面（无指定券商时打开券商列表）.
 */
public class BrokerLoadingFragment extends BaseFragment {
    private View loadingView;
    private View errorLayout;
    private TextView errorText;

    @Override
    public void initView(View view, Bundle state) {
        setTitleVisibility(View.GONE);
        setContentLayout(R.layout.kaihu_fragment_broker_loading);
        loadingView = findViewInRoot(R.id.view_broker_loading);
        errorLayout = findViewInRoot(R.id.error_layout);
        errorText = (TextView) findViewInRoot(R.id.errorTv);
        findViewInRoot(R.id.btn_reload).setOnClickListener(this);
        loadBrokers();
    }

    private void loadBrokers() {
        // Reset on each load, so a reload hides the error layout that a failed attempt left
        // visible.
        loadingView.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        addTask(KaihuManager.getInstance().queryQsList(getActivity(), new ResponseHandler() {
            @Override
            public void handleMessage(int msgWhat, int taskId, Object msgPayload) {
                // Only message code 8449 opens the broker. The activity check skips the jump once
                // the screen is gone or closing.
                if (msgWhat == 8449 && getActivity() != null && !getActivity().isFinishing()) {
                    openBroker();
                }
            }

            @Override
            public void handleError(int msgWhat, int errorCode, Object result) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                // The error payload is shown when it is a non-empty String. Any other payload,
                // null included, shows the generic load-failure tip.
                errorText.setText(result instanceof String && !TextUtils.isEmpty((String) result)
                        ? (String) result : getString(R.string.kaihu_load_fail_tip));
            }
        }));
    }

    /**
     * 宿主 intent 的 qsid 优先，其次是已保存的券商.
     */
    String getTargetQsId() {
        String qsId = getActivity().getIntent().getStringExtra("qsid");
        if (TextUtils.isEmpty(qsId)) {
            qsId = QsMgr.getQsId(getActivity());
        }
        return qsId;
    }

    void openBroker() {
        String qsId = getTargetQsId();
        KaiHuLogger.debug(tag, "openBroker " + qsId);
        // This runs after the list has loaded. No id, an unknown id or a broker without an H5
        // opening all fall back to the list page, and so does a failed jump below.
        BrokerInfo qs = TextUtils.isEmpty(qsId) ? null : KaihuManager.getInstance().findQsByDesId(qsId);
        if (qs == null || !qs.hasKhH5()) {
            startPage(KaihuListActi.class);
            finishActivity();
            return;
        }
        CommonUtil.openQsPhoneInternal(getActivity(), qs, "main", true, false, new JumpListener() {
            @Override
            public void onSuccess() {
                finishActivity();
            }

            @Override
            public void onFailure() {
                startPage(KaihuListActi.class);
                finishActivity();
            }
        });
    }

    @Override
    protected void onReloadClick() {
        loadBrokers();
    }
}
