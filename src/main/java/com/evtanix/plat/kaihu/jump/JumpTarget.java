package com.evtanix.plat.kaihu.jump;

import android.content.Context;

/**
 * 包含一个跳转所需的所有参数数据
 */

public interface JumpTarget {

    /**
     * 打开跳转
     */
    void perform(Context context, JumpListener listener);

}
