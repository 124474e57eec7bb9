/*
 * Shows a broker's comments in a paged list backed by UserCommentAdapter. Requests go through
 * SessionManager with one lazily created ListLoadHandler, which writes results back into adapter,
 * emptyView and refreshLayout and reads or steps back `page`. The management button flips
 * toggleState between "0" and "1", switches the adapter's edit mode and reloads from page 1.
 * initContent must run first, since it sets the broker and the views that these calls use.
 */
package com.evtanix.plat.kaihu.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import app.download.task.MessageHandler;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.SubCommentActi;
import com.evtanix.plat.kaihu.activity.adapter.UserCommentAdapter;
import com.evtanix.plat.kaihu.manager.SessionManager;
import com.evtanix.plat.kaihu.model.BrokerInfo;
import com.evtanix.plat.kaihu.support.QsMgr;
import com.evtanix.plat.kaihu.view.divider.DividerListView;
import com.evtanix.plat.kaihu.view.refreshview.RefreshHeaderView;
import com.evtanix.plat.refreshlayout.SwipeRefreshLayout;

/**
 * Comment list for the broker its host saved (QsMgr). It pages through the list with `page`, and
 * `toggleState` is sent with every request.
 */
public class QsCommentFragment extends BaseFragment3 {
    UserCommentAdapter adapter;
    View emptyView;
    private MessageHandler loadHandler;
    /**
     * Page of the latest request; ListLoadHandler reads it to choose replace or append, and lowers
     * it when a later page fails.
     */
    int page;
    SwipeRefreshLayout refreshLayout;
    private BrokerInfo qs;
    /**
     * "0" for the normal list, "1" while management mode is on.
     */
    private String toggleState;
    private Button toggleButton;

    public QsCommentFragment() {
        toggleState = "0";
    }

    /**
     * The handler is created on first use with the activity current at that moment and reused for
     * every later request.
     */
    private MessageHandler getLoadHandler() {
        if (loadHandler == null) {
            loadHandler = new ListLoadHandler(this, getActivity());
        }
        return loadHandler;
    }

    final void loadNextPage() {
        // The page is advanced before the request, for example from 2 to 3; if page 3 fails,
        // ListLoadHandler sets it back to 2, so the next call asks for 3 again.
        page++;
        addPendingId(SessionManager.getInstance(getActivity()).requestCommentList(getLoadHandler(), qs.getBrokerId(), page, toggleState));
    }

    final void reloadFirstPage() {
        // Clearing the no-more flag lets load-more work again after an earlier short list.
        refreshLayout.setNoMore(false);
        page = 1;
        addPendingId(SessionManager.getInstance(getActivity()).requestCommentList(getLoadHandler(), qs.getBrokerId(), page, toggleState));
    }

    public void initViews() {
        findViewInRoot(R.id.cs_comment_btn).setOnClickListener(this);
        toggleButton = (Button)findViewInRoot(R.id.mine_comment_btn);
        toggleButton.setOnClickListener(this);
        emptyView = findViewInRoot(R.id.ll_empty_layout_comment);
        refreshLayout = (SwipeRefreshLayout)findViewInRoot(R.id.srl_refresh_comment);
        refreshLayout.setHeaderView(new RefreshHeaderView(getActivity()));
        refreshLayout.postRefresh();
        refreshLayout.setLoadEnabled(true);
        refreshLayout.setOnRefreshListener(new CommentRefreshListener(this));
        adapter = new UserCommentAdapter(null, getActivity());
        DividerListView commentList = (DividerListView)findViewInRoot(R.id.dlv_comment_list);
        commentList.applyDividerResources(super.appContext);
        commentList.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.cs_comment_btn:
                openActivity(SubCommentActi.class);
                trackEvent("g_click_qsxq_btn_wypl");
                return;
            case R.id.mine_comment_btn:
                // Each press swaps the mode and the button label; the list is reloaded because
                // toggleState is sent with the request.
                if ("0".equals(toggleState)) {
                    adapter.setEditable(true);
                    toggleState = "1";
                    toggleButton.setText(R.string.complete);
                } else {
                    adapter.setEditable(false);
                    toggleState = "0";
                    toggleButton.setText(R.string.ques_management);
                }
                reloadFirstPage();
                return;
        }
    }

    @Override
    public void initContent(View view, Bundle bundle) {
        setBottomVisibility(8);
        inflateContent(R.layout.lay_comment);
        qs = QsMgr.getQs(getContext());
        initViews();
    }
}
