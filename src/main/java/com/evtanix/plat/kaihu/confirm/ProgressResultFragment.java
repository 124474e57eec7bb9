/*
 * Result page for a finished progress query. setProgressResult picks success or failure content
 * from the state, and onCreateView then adds the fund account or the failure cause as the message,
 * so setProgressResult has to be called before the view is created.
 */
package com.evtanix.plat.kaihu.confirm;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.model.ProgressResult;

/**
 * The progress query's end result: the account is opened ("2", with its fund account) or the
 * opening failed ("3", with the cause the check gave).
 */
public class ProgressResultFragment extends BaseFragment {

    private ProgressResult result;

    public void setProgressResult(ProgressResult result) {
        this.result = result;
        // The result must not be null here. Any state other than STATE_SUCC is shown as a failure.
        // The message id is 0, so the message text comes only from onCreateView.
        if (ProgressResult.STATE_SUCC.equals(result.getState())) {
            setContent(R.drawable.kaihu_ic_result_success, R.string.kaihu_progress_opened, 0);
        } else {
            setContent(R.drawable.kaihu_ic_result_fail, R.string.kaihu_progress_failed, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // Without a result, the page shows only the content that setContent gave. An empty fund
        // account or cause leaves the layout's own message text in place.
        if (result != null) {
            boolean opened = ProgressResult.STATE_SUCC.equals(result.getState());
            String value = opened ? result.getFundAccount() : result.getFailCause();
            if (!TextUtils.isEmpty(value)) {
                ((TextView) root.findViewById(R.id.tv_result_message)).setText(getString(
                        opened ? R.string.kaihu_progress_fund_account : R.string.kaihu_progress_fail_cause, value));
            }
        }
        return root;
    }
}
