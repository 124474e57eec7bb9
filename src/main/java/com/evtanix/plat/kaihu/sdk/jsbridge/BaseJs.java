/*
 * Base for the object bound to a WebPage. init stores the page, its Activity and a log tag;
 * runTask then builds a task on the view's thread, stores it in taskMap by id and starts it.
 * Intents go to every stored task, an activity result goes only to the task whose id equals the
 * request code, and rspWeb removes the task before running the reply script.
 */
package com.evtanix.plat.kaihu.sdk.jsbridge;

import android.app.Activity;
import android.content.Intent;

import com.evtanix.plat.kaihu.sdk.util.Logger;
import com.evtanix.plat.kaihu.sdk.view.WebPage;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseJs implements JsInterface {
	protected String TAG = null;
	protected WebPage mWebView;
    protected Map<Integer, IWebTask> taskMap = new HashMap<Integer, IWebTask>();
    protected Activity mActi;

    @Override
    public void init(WebPage wb) {
        mWebView = wb;
        // The WebPage's context must be an Activity, or this cast throws ClassCastException.
        mActi = ((Activity) wb.getContext());
        TAG = getClass().getSimpleName();
    }

    @Override
    public void onPageFinished(WebPage view, String url) {
    }

    @Override
    public WebPage getWebView() {
        return mWebView;
    }

    @Override
    public void handleIntent(Intent intent) {
        for (Map.Entry<Integer, IWebTask> e : taskMap.entrySet()) {
            e.getValue().handleIntent(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes are matched against task ids, which run from 1 to 32767.
        IWebTask task = taskMap.get(requestCode);
        if (task != null) {
            task.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected void runTask(final String data) {
        // Requests that arrive before init are dropped.
        if (mWebView != null) {
            mWebView.getView().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        IWebTask task = onTask(data);
                        // The task is stored before reqApp because reqApp can reply at once, and
                        // that reply removes the id; storing it afterwards would leave a finished
                        // task in the map. A null task from onTask throws here and is caught
                        // below, so that request gets no reply.
                        taskMap.put(task.getId(), task);
                        task.reqApp();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 释放相关请求所占资源
     */
    private void destoryWebTask(int id) {
        IWebTask task = taskMap.get(id);
        if (task != null) {
            task.onDestory();
            taskMap.remove(id);
        }
    }

    @Override
    public void rspWeb(final String method, final String rspData, int id) {
        Logger.log(TAG, method + "(" + rspData + ")");
        destoryWebTask(id);
        mWebView.loadJavascript(method, rspData);
    }

    @Override
    public void onDestory() {
        for (Map.Entry<Integer, IWebTask> e : taskMap.entrySet()) {
            e.getValue().onDestory();
        }
        taskMap.clear();
    }

    protected abstract IWebTask onTask(String nextAction);

}
