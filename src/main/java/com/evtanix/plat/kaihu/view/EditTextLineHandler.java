/*
 * Animates the underline highlight of an EditTextLine in 20px steps, posting one message per step
 * with a 10ms delay. While selected, the rect grows outward from the center toward both edges.
 * While not selected, it shrinks back toward the center. A left value of -1 marks the collapsed
 * state.
 */
package com.evtanix.plat.kaihu.view;

import android.os.Handler;
import android.os.Message;

class EditTextLineHandler extends Handler {
    final EditTextLine editLine;

    EditTextLineHandler(EditTextLine editTextLine) {
        editLine = editTextLine;
    }

    // Grows or shrinks the underline rect around the center by 20px per step
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        if (editLine.highlightRect == null) {
            return;
        }
        int left = (int) editLine.highlightRect.left;
        int right = (int) editLine.highlightRect.right;
        int v = editLine.getMeasuredWidth() / 2;
        // Example at width 200, so center 100: from -1 the rect starts at 100..100, then steps to
        // 80..120, 60..140 and so on until left is clamped to 0.
        if (editLine.selected) {
            // Left at 0 means the line is fully expanded, so there is nothing to grow.
            if (left == 0) {
                return;
            }
            if (left == -1) {
                left = v;
                right = v;
            }
            left -= 20;
            right += 20;
            if (left <= 0) {
                left = 0;
            }

            if (right >= editLine.getMeasuredWidth()) {
                right = editLine.getMeasuredWidth();
            }

        } else {
            if (left == -1) {
                return;
            }
            left += 20;
            right -= 20;

            // Once an edge reaches or passes the center, it is set to -1 to mark the line as
            // collapsed.
            if (left >= v) {
                left = -1;
            }
            if (right <= v) {
                right = -1;
            }
        }
        editLine.highlightRect.left = left;
        editLine.highlightRect.right = right;
        editLine.highlightRect.top = 0;
        editLine.highlightRect.bottom = editLine.getMeasuredHeight();
        editLine.invalidate();
        // The next step is posted only while left is strictly between 0 and the center, so the
        // loop stops at full width or once the line collapses to -1.
        if (editLine.highlightRect.left > 0 && editLine.highlightRect.left < v) {
            editLine.handler.sendEmptyMessageDelayed(0, 10);
        }
    }
}
