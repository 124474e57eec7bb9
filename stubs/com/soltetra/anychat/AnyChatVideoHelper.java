/*
 * Stand-in for the AnyChat video SDK render helper (vendor engine, not served): hands out a render
 * slot per bound surface and remembers which user each slot shows; renders nothing.
 */
package com.soltetra.anychat;

import android.util.SparseIntArray;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.List;

public class AnyChatVideoHelper {
    private final List<SurfaceHolder> mHolders = new ArrayList<>();
    private final SparseIntArray mUsers = new SparseIntArray();

    public int bindVideo(SurfaceHolder holder) {
        int index = mHolders.indexOf(holder);
        if (index < 0) {
            mHolders.add(holder);
            index = mHolders.size() - 1;
        }
        return index;
    }

    public void SetVideoUser(int index, int userId) {
        if (index >= 0 && index < mHolders.size()) {
            mUsers.put(index, userId);
        }
    }

    public int GetVideoUser(int index) {
        return mUsers.get(index, -1);
    }
}
