/*
 * Screen where the user picks one arbitration way, either from an expandable list or from a
 * separate check box in the list header, and then submits it. selectedWay holds the single current
 * choice: it is seeded from the "way" extra, set by child clicks or the header check box, and it
 * enables or disables the confirm button through refreshButtonState. Both loading and submitting
 * go through AccountManager2, with one lazily created ArbitrationWayCallback as the result
 * handler. initView must build the header before initListeners, because the listeners attach to
 * the check box the header creates.
 */
package com.evtanix.plat.kaihu.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.component.LockableButton;
import com.evtanix.plat.kaihu.manager.AccountManager2;
import com.evtanix.plat.kaihu.model.ArbitrationWay;

import com.evtanix.plat.kaihu.net.AccountRequest;

public class ArbitrationWayActi extends BaseActivity {
    ExpandableListView wayList;


    /**
     * Its selected way is kept in step with selectedWay: a child click sets it and a header
     * check-box click clears it.
     */
    com.evtanix.plat.kaihu.activity.adapter.ArbitrationWayAdapter wayChooser;
    /**
     * Header check box; its tag is read as the ArbitrationWay it stands for.
     */
    CheckedTextView checkBox;

    private LockableButton confirmButton;

    private AccountManager2 manager;

    /**
     * Null means nothing is chosen, and the confirm button stays disabled.
     */
    ArbitrationWay selectedWay;

    private AccountRequest presenter;


    public ArbitrationWayActi() {
    }

    private void initHeader() {
        // Inflated against wayList with attachToRoot false, so it gets list layout params while
        // addHeaderView does the actual adding.
        View header = LayoutInflater.from(that).inflate(R.layout.arbitration_header, wayList, false);
        checkBox = header.findViewById(R.id.checkView);
        checkBox.setCheckMarkDrawable(R.drawable.circle_check_btn_selector);
        // Selectable header row placed above the groups.
        wayList.addHeaderView(header, null, true);

        View space = new View(that);
        space.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.margin_small)));
        space.setBackgroundResource(R.color.boom);
        // Non-selectable spacer, one small margin tall, between the header and the groups.
        wayList.addHeaderView(space, null, false);
    }


    private void initListeners() {
        confirmButton.setOnClickListener(this);
        // Starts disabled; later changes to the selection call refreshButtonState.
        confirmButton.disable();
        checkBox.setOnClickListener(this);
        wayList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, final View v, final int groupPosition,
                                        long id) {
                // Posted so it runs after the default handling (return false) has expanded or
                // collapsed the group, which makes isGroupExpanded report the new state: expanded
                // gets white, collapsed gets block_bg.
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        if (parent.isGroupExpanded(groupPosition)) {
                            v.setBackgroundResource(R.color.white);
                        } else {
                            v.setBackgroundResource(R.color.block_bg);
                        }
                    }
                });
                return false;
            }
        });

        wayList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                                        long id) {
                // A list choice replaces the header option, so the check box is unchecked first.
                checkBox.setChecked(false);
                selectedWay = (ArbitrationWay) wayChooser.getChild(groupPosition, childPosition);
                wayChooser.setSelectedWay((ArbitrationWay) wayChooser.getChild(groupPosition, childPosition));
                refreshButtonState();
                // Returning true marks the click as handled.
                return true;
            }
        });
    }


    private void loadWays() {
        showLoadingPager(R.string.progress_wait);
        manager.requestArbitrationWays(getPresenter());
    }


    /**
     * Created once and reused, so the load and submit responses go to the same callback.
     */
    private AccountRequest getPresenter() {
        if (presenter == null) {
            presenter = new ArbitrationWayCallback(this, that);
        }
        return presenter;
    }

    final void refreshButtonState() {
        if (selectedWay == null) {
            confirmButton.disable();
        } else {
            confirmButton.enable();
        }
    }

    @Override
    protected void clickReload() {
        super.clickReload();
        loadWays();
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setContentView(R.layout.expandable_list);
        setMidText(R.string.arbitration_way);
        setRightClickType(3);
        manager = AccountManager2.getInstance(that);

        selectedWay = getIntent().getParcelableExtra("way");

        wayList = findViewById(R.id.expandListView);
        initHeader();
        confirmButton = findViewById(R.id.commit);

        initListeners();

        loadWays();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.commit) {
            // The commit button is enabled only while selectedWay is non-null.
            submitWay(selectedWay);
        } else if (view.getId() == R.id.checkView) {
            // CheckedTextView does not toggle itself on click, so the state is flipped here before
            // it is read.
            checkBox.toggle();
            boolean result = checkBox.isChecked();
            if (result) {
                selectedWay = (ArbitrationWay) checkBox.getTag();
            } else {
                selectedWay = null;
            }
            // The list highlight is cleared in both cases, so only the header can hold the choice
            // after this click.
            wayChooser.setSelectedWay(null);
            refreshButtonState();
        }
    }

    public void submitWay(ArbitrationWay way) {
        showProgressDialog(getString(R.string.progress_wait));
        manager.submitArbitrationWay(getPresenter(), way);
    }

}
