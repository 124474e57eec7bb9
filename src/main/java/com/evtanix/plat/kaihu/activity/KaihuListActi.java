/*
 * Shows a QsListFragment as the whole screen: the title bar is hidden, the content background is
 * set to white, and the fragment is added into frame_content under the tag "kh".
 */
package com.evtanix.plat.kaihu.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.fragment.QsListFragment;

public class KaihuListActi extends BaseActivity
{
    @Override
    public void initView(Bundle savedInstanceState)
    {
        super.initView(savedInstanceState);
        setTitleBarVisible(View.GONE);
        contentLayout.setBackgroundResource(R.color.white);
        QsListFragment qsListFragment = new QsListFragment();
        qsListFragment.setBaseActivity(this);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.frame_content, qsListFragment,"kh");
        // Commits even if the activity state was already saved, where a plain commit would throw;
        // the addition can then be lost when state is restored.
        transaction.commitAllowingStateLoss();
    }

}
