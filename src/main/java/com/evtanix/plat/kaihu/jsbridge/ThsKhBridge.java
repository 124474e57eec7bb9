/*
 * Runs ThsKaihuJs without a WebView. It gets a WebContainer whose context is the activity and
 * whose view is the window's decor view, so tasks are posted to that view. Answers that BaseJs
 * would load as script go as plain text to the IRspH5 callback, and the name argument is dropped.
 */
package com.evtanix.plat.kaihu.jsbridge;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.evtanix.plat.kaihu.view.WebContainer;

/**
 * Jsbridge 的通讯方式是注入一个对象别名 Bridge
 * Bridge内的是方法是要是实现获取h5的数据并处理，之后当通知Js处理完成，结束流程（相当从固定方法开启，再到结束方法结束流程）
 */
public class ThsKhBridge {

    private ThsKaihuJs mThsKaihuJs;
    private Activity mActivity;
    private IRspH5 mIRspH5;

    public ThsKhBridge(final Activity acti) {
        mActivity = acti;
        mThsKaihuJs = new ThsKaihuJs();
        mThsKaihuJs.init(new WebContainer.WebContainerBase() {
            @Override
            public Context getContext() {
                return mActivity;
            }

            @Override
            public View getView() {
                return mActivity.getWindow().getDecorView();
            }

            @Override
            public void loadJavascript(String name, String value) {
                // Answers that arrive with no callback set, including after destroy, are
                // discarded.
                if (mIRspH5 != null){
                    mIRspH5.rspH5(value);
                }
            }
        });
    }

    /**
     * The callback and activity are cleared first, then each pending task gets onDestory and the
     * task map is emptied.
     */
    public void destroy(){
        mIRspH5 = null;
        mActivity = null;
        mThsKaihuJs.onDestory();
    }

    public IRspH5 getIRspH5() {
        return mIRspH5;
    }

    @JavascriptInterface
    public void reqThsApp(String json) {
        mThsKaihuJs.reqApp(json);
    }

    public void setIRspH5(IRspH5 IRspH5) {
        mIRspH5 = IRspH5;
    }

    public interface IRspH5 {
        void rspH5(String rspToH5);
    }
}
