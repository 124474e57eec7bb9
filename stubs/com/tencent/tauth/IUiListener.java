/*
 * Stand-in for the QQ open SDK (vendor sign-in service, not served): the answer of a QQ call.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(Object error);

    void onCancel();
}
