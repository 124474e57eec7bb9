/*
 * Defines the contract a web view container exposes: its context and view, an optional custom soft
 * keyboard, the page title, JavaScript injection and a back-key hook. Nested listener interfaces
 * describe callbacks for page load finishing, request interception, errors, progress, link clicks
 * and the back key. WebContainerBase is a skeleton implementation: every extra operation is a
 * no-op, getUrl and getTitle return "", canGoBack returns false and getCustomSoftInput returns
 * null. A subclass must implement loadJavascript, getContext and getView, and must override
 * whichever of the no-op methods its web view actually supports.
 */
package com.evtanix.plat.kaihu.view;

import android.content.Context;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.evtanix.plat.kaihu.util.keyboard.KeyboardController;

/**
 * Web容器接口，仅定义一些常用功能，可以采用各种webview容器实现
 */
public interface WebContainer {

    /* ==============================================================================
     * basic interfaces
     * ============================================================================ */

    /**
     * 获取webview的context
     * @return context
     */
    Context getContext();

    /**
     * 获取webview的view对象
     * @return view
     */
    View getView();

    /**
     * 获取自定义软键盘
     * @return 自定义软键盘，没有时为null
     */
    KeyboardController getCustomSoftInput();

    /**
     * 获取页面标题
     * @return 页面标题
     */
    String getTitle();

    /**
     * 注入JavaScript
     */
    void loadJavascript(String key, final String value);

    /**
     * 页面加载完成监听器
     */
    interface PageFinishedListener {
        /**
         * Receives the container that finished loading along with the page URL.
         */
        void onPageFinished(WebContainer wc, String url);
    }

    /**
     * 接口调用回调
     */
    interface ActionCallback {

        void onAction();
    }

    /**
     * 请求拦截监听器
     */
    interface ShouldInterceptListener {
        /**
         * Returns the response to serve in place of the request, given the raw WebView and URL.
         */
        WebResourceResponse shouldInterceptRequest(WebView view, String url);
    }

    /**
     * 错误回调监听器，一般页面出错时执行
     */
    interface ReceivedErrorListener {
        /**
         * Carries the error code, description and failing URL together with the reporting
         * container.
         */
        void onReceivedError(WebContainer wc, int errorCode, String description, String failingUrl);
    }

    interface ProgressListener {
        /**
         * Receives the container and its new progress value.
         */
        void onProgressChanged(WebContainer wc, int newProgress);
    }

    interface ClickLinkListener {
        /**
         * Returns a boolean decision for the clicked URL; the shown code does not assign a meaning
         * to it.
         */
        boolean onClickLink(WebContainer wc, String url);
    }

    /**
     * 返回键监听器
     */
    interface BackPressedListener {
        /**
         * 按下返回键时的回调
         * @return 是否拦截返回键
         */
        boolean onBackPressed();
    }

    /**
     * 设置返回键事件监听器
     * @param listener 事件监听器
     */
    void setOnBackPressedListener(BackPressedListener listener);

    /**
     {@link WebContainer} 抽象类，创建者需要按需重写webview相关接口，默认仅实现基本功能
     */
    abstract class WebContainerBase implements WebContainer {

        /**
         * No-op unless overridden; loadJavascript, by contrast, is left abstract.
         */
        public void loadJs(String js) {
            // do nothing
        }

        /**
         * The empty string stands for no URL until a subclass supplies one.
         */
        public String getUrl() {
            return "";
        }

        public void loadUrl(String url) {
            // do nothing
        }

        /**
         * Redeclared abstract, so each concrete container must provide its own injection.
         */
        @Override
        public abstract void loadJavascript(String name, String value);

        public void loadDataWithBaseURL(String baseUrl, String data,
                                        String mimeType, String encoding, String failUrl) {
            // do nothing
        }

        public void loadContent(String htmlContent) {
            // do nothing
        }

        public void reload() {
            // do nothing
        }

        /**
         * Always false here, so callers never call goBack on the base implementation.
         */
        public boolean canGoBack() {
            return false;
        }

        public void goBack() {
            // do nothing
        }

        @Override
        public String getTitle() {
            return "";
        }

        public void setHideLoadingView(boolean hideLoadingView) {
            // do nothing
        }

        /**
         * The base class stores none of these listeners, so no callback fires unless a subclass
         * overrides the setter and wires it to its web view.
         */
        public void setOnShouldInterceptRequestListener(ShouldInterceptListener listener) {
            // do nothing
        }

        public void setOnPageFinishedListener(PageFinishedListener listener) {
            // do nothing
        }

        public void setOnProgressChangedListener(ProgressListener listener) {
            // do nothing
        }

        public void setOnClickLinkListener(ClickLinkListener listener) {
            // do nothing
        }

        public void setOnReceivedErrorListener(ReceivedErrorListener listener) {
            // do nothing
        }

        public void onDestroy() {
            // do nothing
        }

        @Override
        public KeyboardController getCustomSoftInput() {
            return null;
        }

        /**
         * Ignored in the base class, so the back key is never intercepted unless a subclass
         * overrides this.
         */
        @Override
        public void setOnBackPressedListener(BackPressedListener listener) {
            // do nothing
        }
    }
}
