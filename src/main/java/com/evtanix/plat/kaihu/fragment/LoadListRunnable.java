/*
 * Copies the manager's current list into the adapter once posted on the list view's queue, and
 * returns early when the manager is missing or the list is null or empty, so the items already
 * shown stay. isAppending surrounds replaceItems so TouchBlockListener takes touches while the
 * items change.
 */
package com.evtanix.plat.kaihu.fragment;

import com.evtanix.plat.kaihu.model.Qs;

import java.util.List;

class LoadListRunnable implements Runnable {

    final QsListFragment fragment;

    LoadListRunnable(QsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        List<Qs> list;
        if (fragment.qsManager == null) {
            return;
        }
        list = fragment.qsManager.getQsList();
        if (list == null || list.size() == 0) {
            return;
        }
        fragment.isAppending = true;
        fragment.qsListAdapter.replaceItems(list);
        fragment.isAppending = false;
    }
}
