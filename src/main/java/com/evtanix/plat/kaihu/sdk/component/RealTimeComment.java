/*
 * Shows a rotating pair of user comments and opens the Qs detail for a tapped comment. showData
 * takes the comment list from the home page module manager and keeps only comments whose qsId is
 * in QsManager's list. It then calls start, which cancels any pending refresh and runs fleshData.
 * fleshData fills the adapter and posts a delayed message that calls fleshData again. The cycle
 * repeats every ten seconds until stop removes the message or the list is empty.
 */
package com.evtanix.plat.kaihu.sdk.component;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.evtanix.plat.kaihu.sdk.R;
import com.evtanix.plat.kaihu.sdk.activity.adapter.CommentAdapter;
import com.evtanix.plat.kaihu.sdk.api.EventTracker;
import com.evtanix.plat.kaihu.sdk.http.task.ActivityResponseHandler;
import com.evtanix.plat.kaihu.sdk.http.task.BaseRequestHandler;
import com.evtanix.plat.kaihu.sdk.manager.HomePageModuleManager;
import com.evtanix.plat.kaihu.sdk.manager.QsManager;
import com.evtanix.plat.kaihu.sdk.model.Qs;
import com.evtanix.plat.kaihu.sdk.model.UserComment;
import com.evtanix.plat.kaihu.sdk.util.AppUtils;
import com.evtanix.plat.kaihu.sdk.view.ExpandListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class RealTimeComment extends BaseComp {

    private CommentAdapter mUserCommentAdapter;
    private static final int SHOW_NUM = 2;
    private Random dom = new Random();
    private List<UserComment> mOriginalList;
    private List<UserComment> mCommentList;
    /**
     * Index of the next comment to show. It persists across refreshes and across showData calls,
     * so a new list continues from the old position and wraps to 0 when that position is past its
     * end.
     */
    int lastIndex;

    public RealTimeComment(Context context) {
        super(context);
    }

    public RealTimeComment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RealTimeComment(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private static final String TAG = "RealTimeComment";
    private static final int MSG_FLESH_DATA = 1000;
    private static final int DEPLAY = 10000;


    /**
     * Keeps, in original order, each comment whose qsId equals the id of some Qs in QsManager's
     * list. If either list is null the result is empty, which makes fleshData hide the view.
     */
    private List<UserComment> filterNotExistQs(List<UserComment> firstFilterList) {
        List<Qs> qss = QsManager.getInstance().getAllQsList();
        List<UserComment> result = new ArrayList<>();
        if (qss != null && firstFilterList != null) {
            for (UserComment c : firstFilterList) {
                for (Qs q : qss) {
                    if (q.getQsId().equals(c.getQsId())) {
                        result.add(c);
                        break;
                    }
                }
            }

        }
        return result;
    }

    private void fleshData() {
        if (mCommentList != null && mCommentList.size() != 0) {
            setVisibility(VISIBLE);
            int lenght = mCommentList.size();
            List<UserComment> result = new ArrayList<>();
            // Takes SHOW_NUM consecutive comments and wraps at the end. With 5 comments and
            // lastIndex 4 it shows indices 4 and 0 and leaves lastIndex at 1. With a single
            // comment, both slots hold that comment.
            for (int i = 0; i < SHOW_NUM; i++) {
                if (lastIndex >= lenght) {
                    lastIndex = 0;
                }
                Log.d(TAG, "index " + lastIndex);
                result.add(mCommentList.get(lastIndex));
                lastIndex++;
            }
            mUserCommentAdapter.setItems(result);
            // Re-posts the refresh so it runs again after DEPLAY ms. The empty branch posts
            // nothing, so rotation stops there.
            handler.sendEmptyMessageDelayed(MSG_FLESH_DATA, DEPLAY);
        } else {
            setVisibility(GONE);
        }
    }


    private BaseRequestHandler handler = new ActivityResponseHandler(getContext()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_FLESH_DATA:
                    Log.d(TAG, "msg flesh");
                    fleshData();
                    break;
            }
        }
    };


    @Override
    public void init() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.kh_comment_layout, this, true);
        ExpandListView lv = (ExpandListView) v.findViewById(R.id.lv);
        underView = v.findViewById(R.id.line_under_comment);
        mUserCommentAdapter = new CommentAdapter(null, getContext());
        lv.setAdapter(mUserCommentAdapter);
        lv.setOnItemClickListener(new ExpandListView.OnItemClickListener() {
            @Override
            public void onItemClick(ExpandListView adapterView, View view, int position, long id) {
                // Opens the detail for the tapped comment's qsId with the source label Comment,
                // then logs the click.
                UserComment comment = (UserComment) adapterView.getItem(position);
                String qsId = comment.getQsId();
                AppUtils.openQsDetailById(getContext(), qsId, "Comment");
                EventTracker.trackEventSimple(getContext(), "g_click_jx_sspl");
            }
        });
    }

    @Override
    public void showData() {
        super.showData();
        mCommentList = filterNotExistQs(HomePageModuleManager.getInstance().getUserCommentList());
        start();
    }

    @Override
    public void start() {
        // Removing the pending message first keeps only one refresh loop alive. Otherwise each
        // showData would add another loop and the rotation would speed up.
        stop();
        fleshData();
    }

    @Override
    public void stop() {
        handler.removeMessages(MSG_FLESH_DATA);
    }


}
