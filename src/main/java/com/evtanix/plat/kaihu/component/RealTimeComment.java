/*
 * Rotates through a list of user comments, taking two at a time on each refresh. A handler
 * reacting to message 1000 calls refreshComments. It hides the component when the list is null or
 * empty, and otherwise advances rotateIndex, the cursor kept between refreshes.
 */
package com.evtanix.plat.kaihu.component;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;

import app.net.task.ErrorDisplayHandler;
import app.net.task.ResponseHandler;

import com.evtanix.plat.kaihu.model.UserComment2;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * create desc: 实时热评
 */
public class RealTimeComment extends BaseComp {
    private Random random = new Random();
    private List<UserComment2> comments;
    int rotateIndex;

    public RealTimeComment(Context context) {
        super(context);
    }

    public RealTimeComment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RealTimeComment(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Field initialisers run after super(context), so getContext() already returns the view's
     * context here.
     */
    private ResponseHandler refreshHandler = new ErrorDisplayHandler(getContext()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1000) {
                Log.d("RealTimeComment", "msg flesh");
                refreshComments();
            }
        }
    };

    /**
     * 刷新热评内容
     */
    private void refreshComments() {
        if (comments == null || comments.size() == 0) {
            setVisibility(GONE);
            return;
        }

        setVisibility(VISIBLE);

        int len = comments.size();
        int count = 2;
        int step = 1;
        List<UserComment2> sel = new ArrayList<>();

        for (int i = 0; i < count; i++) {
            // Wraps to the start before reading: with 3 comments and rotateIndex 2, this picks
            // index 2 then index 0 and leaves the cursor at 1; with one comment it picks index 0
            // twice.
            if (rotateIndex >= len) {
                rotateIndex = 0;
            }
            Log.d("RealTimeComment", "index " + rotateIndex);
            sel.add(comments.get(rotateIndex));
            rotateIndex += step;
        }

        throw new NullPointerException();
    }
}
