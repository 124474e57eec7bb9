package com.evtanix.plat.kaihu.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.evtanix.plat.kaihu.sdk.R;
import com.evtanix.plat.kaihu.sdk.activity.adapter.WtQsAdapter;
import com.evtanix.plat.kaihu.sdk.http.task.ActivityResponseHandler;
import com.evtanix.plat.kaihu.sdk.http.task.BaseRequestHandler;
import com.evtanix.plat.kaihu.sdk.manager.QsManager;
import com.evtanix.plat.kaihu.sdk.model.WtQs;
import com.evtanix.plat.kaihu.sdk.util.DialogUtils;
import com.evtanix.plat.kaihu.sdk.view.divider.DividerListView;

import java.util.List;

public class WtQsFragment extends BaseFragment {

    private DividerListView listView;
    private QsManager qsManager;
    private BaseRequestHandler messageHandler;
    private int requestId = -1;

    private BaseRequestHandler getMessageHandler() {
        if (messageHandler == null) {
            messageHandler = new ActivityResponseHandler(getActivity()) {
                @Override
                public void handleError(int requestType, int requestCode, Object errorInfo) {
                    showProgressDialog(errorInfo);
                    // Reset before super so a retry is allowed after the error.
                    requestId = 0;
                    super.handleError(requestType, requestCode, errorInfo);

                }

                @Override
                public void handleMessage(int requestType, int requestCode, Object bodyInfo) {
                    dismissProgressDialog();
                    if (requestType == 17153) {
                        showList();
                        requestId = 0;
                    }
                }
            };
        }
        return messageHandler;
    }

    private void setupViews() {
        setBottomBarVisibility(View.VISIBLE);
        setTitle(R.string.hxsdk_tab_wtqs_title);
        setFilterVisibility(View.GONE);
        setSearchVisibility(View.VISIBLE);
        showStatus(R.drawable.hxsdk_bg_grid_btn);
        addLayout(R.layout.hxsdk_fragment_wtqs_main);
    }

    private void initListView() {
        listView = (DividerListView) findContentView(R.id.list_view);
    }

    private void requestData() {
        // A requestId of 0 or less means nothing is pending: -1 at start, and 0 after a success or
        // error. This stops onReload from starting a second request while one is running.
        if (requestId <= 0) {
            requestId = qsManager.requestQsList(getActivity(), getMessageHandler());
            addTask(requestId);
            showProgressDialogById(R.string.hxsdk_loading_data);
        }
    }

    private void showList() {
        if (qsManager == null) {
            return;
        }
        List<WtQs> list = qsManager.getWtQsList();

        // A null or empty list leaves the list view untouched, with no header and no adapter.
        if (list != null && !list.isEmpty()) {
            View view = LayoutInflater.from(appContext).inflate(R.layout.hxsdk_wtqs_header, null);
            listView.addHeaderView(view);
            listView.setHeaderDividersEnabled(false);
            listView.setDivider(getContext());//中间隔离线
            WtQsAdapter adapter = new WtQsAdapter(appContext, list);
            listView.setAdapter(adapter);
        }
    }

    @Override
    protected void onReload() {
        requestData();
    }

    @Override
    protected void onSearchClick() {
        DialogUtils.showDialDialog(getActivity());
        trackEvent("g_click_zt_phone");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            trackEvent("g_page_zt");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs while this tab is hidden. onHiddenChanged tracks the page when the
        // tab is shown.
        if (isVisible()) {
            trackEvent("g_page_zt");
        }
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        // qsManager must be set before requestData and showList use it.
        qsManager = QsManager.getInstance();
        setupViews();
        initListView();
        requestData();
    }
}
