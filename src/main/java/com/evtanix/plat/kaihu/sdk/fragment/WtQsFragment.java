/*
 * Shows a list of WtQs entries loaded through KaihuManager. initContent takes the manager
 * instance, sets up the title bar and layout, finds the list and then calls requestData, which
 * starts a load only when no request is in flight. The handler from getMessageHandler ends the
 * load, building the list through showList on success or showing the error otherwise. The search
 * button opens a phone dialog rather than a search.
 */
package com.evtanix.plat.kaihu.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.evtanix.plat.kaihu.fragment.BaseFragment3;
import com.evtanix.plat.kaihu.manager.KaihuManager;
import com.evtanix.plat.kaihu.sdk.R;
import com.evtanix.plat.kaihu.sdk.activity.adapter.WtQsAdapter;
import com.evtanix.plat.kaihu.sdk.model.WtQs;
import com.evtanix.plat.kaihu.util.DialogUtils;
import com.evtanix.plat.kaihu.view.divider.DividerListView;

import java.util.List;

import app.download.task.ErrorDisplayHandler;
import app.download.task.MessageHandler;

public class WtQsFragment extends BaseFragment3 {

    private DividerListView listView;
    private KaihuManager qsManager;
    private MessageHandler messageHandler;
    /**
     * -1 before any load, the id returned by loadWtQsList while a load runs, and 0 after it ends;
     * requestData only starts a load when this is 0 or less, so repeated reloads do not stack
     * requests.
     */
    private int requestId = -1;

    private MessageHandler getMessageHandler() {
        if (messageHandler == null) {
            messageHandler = new ErrorDisplayHandler(getActivity()) {
                @Override
                public void handleError(int requestType, int requestCode, Object errorInfo) {
                    // The error is shown through the dialog and requestId is reset so onReload can
                    // try again.
                    showProgressDialog(errorInfo);
                    requestId = 0;
                    super.handleError(requestType, requestCode, errorInfo);

                }

                @Override
                public void handleMessage(int requestType, int requestCode, Object bodyInfo) {
                    dismissProgressDialog();
                    // Only request type 17153 builds the list and frees requestId; the progress
                    // dialog is dismissed for any type.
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
        setBottomVisibility(View.VISIBLE);
        setRightText(R.string.hxsdk_tab_wtqs_title);
        setLeftVisibility(View.GONE);
        setSearchVisibility(View.VISIBLE);
        searchLayout.setBackgroundResource(R.drawable.hxsdk_bg_grid_btn);
        inflateContent(R.layout.hxsdk_fragment_wtqs_main);
    }

    private void initListView() {
        listView = (DividerListView) findViewInRoot(R.id.list_view);
    }

    private void requestData() {
        if (requestId <= 0) {
            requestId = qsManager.loadWtQsList(getActivity(), getMessageHandler());
            addPendingId(requestId);
            showProgressResource(R.string.hxsdk_loading_data);
        }
    }

    private void showList() {
        if (qsManager == null) {
            return;
        }
        List<WtQs> list = qsManager.getWtQsList();

        // A null or empty list leaves the list view without header or adapter; otherwise the
        // header is added before the adapter is set.
        if (list != null && !list.isEmpty()) {
            View view = LayoutInflater.from(appContext).inflate(R.layout.hxsdk_wtqs_header, null);
            listView.addHeaderView(view);
            listView.setHeaderDividersEnabled(false);
            listView.setupDivider(getContext());//中间隔离线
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
        DialogUtils.showPhoneDialog(getActivity());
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
        if (isVisible()) {
            trackEvent("g_page_zt");
        }
    }

    @Override
    public void initContent(View view, Bundle savedInstanceState) {
        qsManager = KaihuManager.getInstance();
        setupViews();
        initListView();
        requestData();
    }
}
