/*
 * Base for JavaScript bridge objects that turn web page requests into native tasks and send the
 * answers back. After init binds a WebContainer, runTask posts each request to the container
 * view's thread. There the subclass's onTask builds an IWebTask, which is kept in taskMap under
 * its id and started with reqApp. Intents, activity results and destruction are passed on to
 * pending tasks. rspWeb ends a task and pushes callbackId and data into the container's
 * loadJavascript.
 */
package com.evtanix.plat.kaihu.jsbridge;

import android.app.Activity;
import android.content.Intent;

import com.evtanix.plat.kaihu.util.KaiHuLogger;
import com.evtanix.plat.kaihu.view.WebContainer;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseJs implements JsInterface {

    protected WebContainer mWebView;
    protected Activity mActi;
    protected String TAG = null;

    /**
     * Pending tasks keyed by IWebTask.getId(); an activity result reaches a task only when its
     * request code equals that id.
     */
    protected Map<Integer, IWebTask> taskMap = new HashMap<>();

    private void destoryWebTask(int taskId) {
        IWebTask task = taskMap.get(taskId);
        if (task != null){
            task.onDestory();
            taskMap.remove(taskId);
        }
    }

    public WebContainer getWebView() {
        return mWebView;
    }

    public void handleIntent(Intent intent){
        for (Map.Entry<Integer, IWebTask> i : taskMap.entrySet()) {
            i.getValue().handleIntent(intent);
        }
    }

    public void init(WebContainer wc) {
        mWebView = wc;
        // The container's context must be an Activity, otherwise this cast throws.
        mActi = (Activity) wc.getContext();
        // The log tag becomes the subclass's simple name, for example "KaihuOperJs", and stays
        // null until init runs.
        TAG = getClass().getSimpleName();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        IWebTask task = taskMap.get(requestCode);
        if (task == null){
            return;
        }
        task.onActivityResult(requestCode, resultCode, data);
    }

    public void onDestory(){
        for (Map.Entry<Integer, IWebTask> i : taskMap.entrySet()) {
            i.getValue().onDestory();
        }
        taskMap.clear();
    }

    public void onPageFinished(WebContainer view, String url) {

    }

    public void rspWeb(String callbackId, String data,int taskId) {
        KaiHuLogger.debug(TAG,callbackId+"("+data+")");
        destoryWebTask(taskId);
        mWebView.loadJavascript(callbackId,data);
    }

    protected void runTask(final String jsonStr){
        // Before init there is no container, so the request is dropped.
        if (mWebView != null) {
            mWebView.getView().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        IWebTask task = onTask(jsonStr);
                        // The task is stored before reqApp runs, so an answer given through rspWeb
                        // from inside reqApp still finds and removes it.
                        taskMap.put(task.getId(),task);
                        task.reqApp();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    protected abstract IWebTask onTask(String jsonStr);
}
