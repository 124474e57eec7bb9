/*
 * Lists push messages in pages of 10 through AccountManager2, with one lazily created
 * MsgCenterCallback receiving both refresh and load-more results. refresh requests starting from
 * the current time in seconds, and loadMore from the timestamp of the last message shown. The
 * refreshing flag records which kind of request was sent last. Both requests pass "133" or "121"
 * depending on AppConfigManager's alternate mode. The toolbar show and hide animators cancel each
 * other, so only one runs at a time.
 */
package com.evtanix.plat.kaihu.activity;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.plat.kaihu.KaihuApp;
import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.manager.AccountManager2;
import com.evtanix.plat.kaihu.manager.AppConfigManager;
import com.evtanix.plat.kaihu.model.PushMessage;
import com.evtanix.plat.kaihu.view.refreshview.RefreshHeaderView;
import com.evtanix.plat.refreshlayout.SwipeRefreshLayout;

import java.util.List;

import com.evtanix.plat.kaihu.net.AccountRequest;

/**
 * Message list with pull-to-refresh paging and an edit mode for selecting and deleting. Edit mode
 * swaps the item click listener, calls refreshLayout.setRefreshEnabled(false) and setLoadEnabled(false), hides the toolbar and
 * changes the right button to cancel.
 */
public class MsgCenterActivity extends BaseActivity {

    boolean editMode = false;
    ListView listView;
    TextView selectAllText;
    TextView deleteText;
    View footerEmpty;
    com.evtanix.plat.kaihu.activity.adapter.MsgCenterAdapter adapter;
    /**
     * True for a first-page request and false for a next-page request; it starts true to match the
     * spinner that initViews shows.
     */
    boolean refreshing = true;

    private AccountManager2 manager;

    /**
     * Toolbar height in pixels, used as the slide distance for both animators.
     */
    int toolbarHeight;
    SwipeRefreshLayout refreshLayout;
    /**
     * Each animator is created on first use and reused afterward.
     */
    ObjectAnimator showAnimator, hideAnimator;
    RelativeLayout toolbarLayout;
    View bottomBar;
    /**
     * Both listeners are built once in initViews, and edit mode swaps between them.
     */
    AdapterView.OnItemClickListener normalItemClickListener, editItemClickListener;
    private AccountRequest requestCallback;

    private AccountRequest getRequestCallback() {
        if (requestCallback == null) {
            requestCallback = new MsgCenterCallback(this, that);
        }
        return requestCallback;
    }


    private void exitEditMode() {
        // Does nothing when not in edit mode, so clickBack and the delete action can call it
        // without checking.
        if (editMode) {
            listView.setOnItemClickListener(normalItemClickListener);
            refreshLayout.setRefreshEnabled(true);
            refreshLayout.setLoadEnabled(true);
            editMode = false;
            setRightTvText(R.string.edit);
            showToolbar();
            if (adapter != null) {
                adapter.setEditMode(editMode);
                // Leaving edit mode drops any selection.
                adapter.clearSelection();
            }
        }
    }

    private void initViews() {
        toolbarLayout = findViewById(R.id.toolbar);
        selectAllText = findViewById(R.id.select_all);
        deleteText = findViewById(R.id.delete);
        bottomBar = findViewById(R.id.bottom_bar);
        selectAllText.setOnClickListener(this);
        deleteText.setOnClickListener(this);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setHeaderView(new RefreshHeaderView(that));
        refreshLayout.setRefreshEnabled(true);
        listView = findViewById(R.id.list_view);

        normalItemClickListener = new MsgItemClickListener(this);

        editItemClickListener = new EditItemClickListener(this);
        listView.setOnItemClickListener(normalItemClickListener);
        refreshLayout.setOnRefreshListener(new MsgRefreshListener(this));
        refreshLayout.setRefreshing(true);

        View footer = LayoutInflater.from(that).inflate(R.layout.list_load_apart, null);
        footerEmpty = footer.findViewById(R.id.load_layout);
        listView.addFooterView(footer);
        adapter = new com.evtanix.plat.kaihu.activity.adapter.MsgCenterAdapter(that);
        listView.setAdapter(adapter);
    }

    final void loadMore() {
        String note = AppConfigManager.getInstance(KaihuApp.getAppContext()).isAlternateMode() ? "133" : "121";
        refreshing = false;
        List<PushMessage> data = adapter.getData();
        long ts;
        // With no messages yet, the page starts from now, as in refresh. Otherwise it continues
        // from the last message's time: if the last message has ts 5000, the request asks for 10
        // messages keyed on 5000.
        if (data.isEmpty()) {
            ts = System.currentTimeMillis() / 1000;
        } else {
            PushMessage last = data.get(data.size() - 1);
            ts = last.getTimeSeconds();
        }
        addTaskId(manager.requestPushMessages(getRequestCallback(), ts, 10, note));
    }

    private void enterEditMode() {
        // Enters only when not already editing and both refreshLayout.isRefreshing() and isLoading() return false;
        // otherwise the call does nothing.
        if (!editMode && !refreshLayout.isRefreshing() && !refreshLayout.isLoading()) {
            listView.setOnItemClickListener(editItemClickListener);
            selectAllText.setText(getResources().getString(R.string.select_all));
            refreshLayout.setRefreshEnabled(false);
            refreshLayout.setLoadEnabled(false);
            editMode = true;
            setRightTvText(R.string.cancel);
            hideToolbar();
            if (adapter != null) {
                adapter.setEditMode(editMode);
            }
        }
    }

    private void showToolbar() {

        if (showAnimator == null) {
            // Slides from -toolbarHeight (hidden above) down to 0.
            showAnimator = ObjectAnimator.ofFloat(toolbarLayout, "translationY", -toolbarHeight, 0);
            showAnimator.setDuration(500L);
            showAnimator.addListener(new ShowToolbarAnimListener(this));
        }
        // Any running opposite animation is cancelled, so the two never drive translationY at the
        // same time.
        if (hideAnimator != null) {
            if (hideAnimator.isRunning()) {
                hideAnimator.cancel();
            }
        }
        if (showAnimator.isRunning()) {
            showAnimator.cancel();
        }
        showAnimator.start();
    }

    private void hideToolbar() {
        if (hideAnimator == null) {
            hideAnimator = ObjectAnimator.ofFloat(toolbarLayout, "translationY", 0, -toolbarHeight);
            hideAnimator.setDuration(500L);
            hideAnimator.addListener(new HideToolbarAnimListener(this));
        }
        if (showAnimator != null) {
            if (showAnimator.isRunning()) {
                showAnimator.cancel();
            }
        }
        if (hideAnimator.isRunning()) {
            hideAnimator.cancel();
        }
        hideAnimator.start();
    }


    private void toggleEditMode() {
        if (!editMode) {
            enterEditMode();
        } else {
            exitEditMode();
        }
    }

    @Override
    public void clickBack() {
        if (editMode) {
            exitEditMode();
        } else {
            super.clickBack();
        }
    }

    @Override
    protected void clickRightLayout() {
        // With a null adapter or an empty list, edit mode cannot be entered.
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        toggleEditMode();
    }

    public void refresh() {
        String note = AppConfigManager.getInstance(KaihuApp.getAppContext()).isAlternateMode() ? "133" : "121";
        refreshing = true;
        // Ends any load-more indicator before the first page is requested.
        refreshLayout.setLoading(false);
        addTaskId(manager.requestPushMessages(getRequestCallback(), System.currentTimeMillis() / 1000, 10, note));
    }


    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setContentView(R.layout.activity_msg_center);
        // Read here, before any animator is built, so the lazily created animators use the real
        // height.
        toolbarHeight = getResources().getDimensionPixelSize(R.dimen.message_center_toolbar_height);
        setMidText(R.string.message_center);
        setRightTvText(R.string.edit);
        manager = AccountManager2.getInstance(that);
        initViews();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.select_all:
                if (adapter != null) {
                    adapter.toggleSelectAll();
                    // When everything is selected, the select-all label becomes cancel, so the
                    // same button undoes the selection.
                    if (adapter.isAllSelected()) {
                        selectAllText.setText(getString(R.string.cancel));
                    } else {
                        selectAllText.setText(getString(R.string.select_all));
                    }
                }
                break;
            case R.id.delete:
                if (adapter != null) {
                    // The adapter removes the selected messages; exiting edit mode afterward also
                    // clears the selection.
                    adapter.deleteSelected();
                    exitEditMode();
                }
                break;
        }
    }
}
