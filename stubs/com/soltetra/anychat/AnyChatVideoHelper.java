/*
 * Stand-in for the AnyChat video SDK render helper (vendor engine, not served): hands out a render
 * slot per bound surface; renders nothing.
 */
package com.soltetra.anychat;

import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.List;

public class AnyChatVideoHelper {
    private final List<SurfaceHolder> mHolders = new ArrayList<>();

    public int bindVideo(SurfaceHolder holder) {
        int index = mHolders.indexOf(holder);
        if (index < 0) {
            mHolders.add(holder);
            index = mHolders.size() - 1;
        }
        return index;
    }

    public void SetVideoUser(int index, int userId) {
    }
}
