/*
 * Holds a comment's broker id, score and tag while a location lookup runs, then sends the comment
 * with them once a location arrives. The location passed in is not used.
 */
package com.evtanix.plat.kaihu.activity;

import com.evtanix.plat.kaihu.manager.LocateManager;
import com.evtanix.plat.kaihu.model.Location;

class SubCommentLocationCallback implements LocateManager.LocationCallback {
    final SubCommentActi activity;
    final String qsId;
    final float score;
    final String tag;

    SubCommentLocationCallback(SubCommentActi activity, String qsId, float score, String tag) {
        this.activity = activity;
        this.qsId = qsId;
        this.score = score;
        this.tag = tag;
    }

    @Override
    public void onReceived(Location location) {
        this.activity.sendComment(this.qsId, this.score, this.tag);
    }
}
