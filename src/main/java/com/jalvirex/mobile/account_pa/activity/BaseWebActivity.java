package com.jalvirex.mobile.account_pa.activity;

import com.jalvirex.mobile.account_pa.views.KHWebView;

/** A module screen showing one H5 page in mWebView, which the subclass creates. */
public class BaseWebActivity extends BaseActivitry {

    public KHWebView mWebView;

}
