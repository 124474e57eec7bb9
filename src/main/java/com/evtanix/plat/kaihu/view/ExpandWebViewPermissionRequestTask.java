/*
 * Runnable that asks for camera and microphone permissions on behalf of a web page's
 * PermissionRequest, using the web view's context. ExpandWebViewPermissionCallback receives the
 * result and reads this task's chromeClient and request fields to grant or deny.
 */
package com.evtanix.plat.kaihu.view;

import android.webkit.PermissionRequest;

import com.evtanix.plat.kaihu.model.Permission;
import com.evtanix.plat.kaihu.util.PermissionRequester;

class ExpandWebViewPermissionRequestTask implements Runnable {
    final ExpandWebView.MyWebChromeClient chromeClient;
    final PermissionRequest request;

    ExpandWebViewPermissionRequestTask(ExpandWebView.MyWebChromeClient myWebChromeClient,
                                       PermissionRequest request) {
        chromeClient = myWebChromeClient;
        this.request = request;
    }

    @Override
    public void run() {
        // Both permissions are requested together, whatever resources the page asked for.
        Permission[] perms = new Permission[]{Permission.CAMERA, Permission.RECORD_AUDIO};
        PermissionRequester.request(chromeClient.outer.getContext(), new ExpandWebViewPermissionCallback(this), perms);
    }
}
