/*
 * Adjusts a divider's bounds by filling a rectangle with the new edges and returning it.
 */
package com.evtanix.plat.kaihu.view.divider;

import android.graphics.Rect;

/**
 * <分割线显示位置信息提供接口>
 */
public interface DividerInsetProvider {

    Rect computeInsets(Rect out, int left, int top, int right, int bottom);
}
