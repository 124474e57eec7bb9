package com.evtanix.plat.kaihu.input;

import android.view.View;

/**
 * A page that takes its own views' clicks (BaseActivity, BaseFragment).
 */
public interface Clickable extends View.OnClickListener {
}
