/*
 * Carries the two address strings from a map touch. When run, it shows them in a toast and starts
 * the dialog's geocode request with them.
 */
package com.evtanix.plat.kaihu.view;

import com.evtanix.plat.kaihu.util.ToastUtil;

class TouchRunnable implements Runnable {

    final MapTouchListener owner;
    final String firstText;
    final String secondText;

    TouchRunnable(MapTouchListener owner, String firstText, String secondText) {
        this.owner = owner;
        this.firstText = firstText;
        this.secondText = secondText;
    }

    @Override
    public void run() {
        // The toast joins the two strings with one space.
        ToastUtil.showText(owner.owner.context, firstText + " " + secondText);
        owner.owner.sendCommand(firstText, secondText);
    }
}
