/*
 * Signs the user in either with an account and password or through Sina Weibo, QQ or WeChat. Both
 * text fields use this activity as their TextWatcher, which keeps the login button disabled until
 * both are non-empty; pressing it validates the trimmed input and hands it to AccountManager2 with
 * a lazily built LoginCallback. A third-party login first runs the provider's authorization with a
 * LoginResultCallback tagged by provider. On success it fetches the provider's user data, or
 * builds a WeChat login request from the stored auth info. A result for request code 100 carries a
 * ThirdUserInfo that is logged in through the same LoginCallback.
 */
package com.evtanix.plat.kaihu.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.BaseActivity;
import com.evtanix.plat.kaihu.activity.BrowserActivity;
import com.evtanix.plat.kaihu.api.RequestFactory;
import com.evtanix.plat.kaihu.component.LockableButton;
import com.evtanix.plat.kaihu.manager.AccountManager2;
import com.evtanix.plat.kaihu.model.ThirdUserInfo;
import com.evtanix.plat.kaihu.share.QqShare;
import com.evtanix.plat.kaihu.share.ShareHelper;
import com.evtanix.plat.kaihu.share.ShareCallback;
import com.evtanix.plat.kaihu.share.WechatShare;
import com.evtanix.plat.kaihu.share.WeiboShare;
import com.tencent.tauth.Tencent;

import com.evtanix.plat.kaihu.net.AccountRequest;
import lib.frame.core.request.NetRequest;
import lib.qq.user.QqUserInfoRequest;
import lib.weibo.client.user.api.WeiboUserApi;

public class LoginActi extends BaseActivity implements TextWatcher {
    // views
    private EditText accountEdit;
    private EditText passwordEdit;
    private LockableButton loginButton;
    private AccountRequest loginCallback;

    /**
     * Checks the raw text without trimming, so whitespace-only input enables the button;
     * validateInput then catches it.
     */
    private void updateLoginButton() {
        String accountStr = accountEdit.getText().toString();
        String passwordStr = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(accountStr) || TextUtils.isEmpty(passwordStr)) {
            loginButton.disable();
        } else {
            loginButton.enable();
        }
    }

    /**
     * The account is checked before the password, so when both are blank only the account message
     * is shown.
     */
    private boolean validateInput() {
        String account = accountEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            toast(R.string.login_account_empty);
            return false;
        } else if (TextUtils.isEmpty(password)) {
            toast(R.string.login_password_empty);
            return false;
        }
        return true;
    }

    // Starts QQ authorization; the result arrives in LoginResultCallback
    private void launchShareLogin() {
        LoginResultCallback callback = new LoginResultCallback(1);
        QqShare.login(that, callback);
    }

    private void submitLogin() {
        showProgressDialog(R.string.kaihu_loading);
        String account = accountEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        AccountManager2.getInstance(that).login(getLoginCallback(), account, password);
    }

    // Starts Sina Weibo authorization; the result arrives in LoginResultCallback
    private void launchOtherLogin() {
        LoginResultCallback callback = new LoginResultCallback(0);
        WeiboShare.login(that, callback);
    }

    private void launchWechatLogin() {
        // The WeChat entry is made unclickable while authorization runs so it cannot be started
        // twice; onResult and onResume both turn it back on.
        findViewById(R.id.iv_login_or_reg_success_wechat_logo).setClickable(false);
        LoginResultCallback callback = new LoginResultCallback(2);
        WechatShare.login(that, callback);
    }

    @Override
    public void clickBack() {
        super.clickBack();
        onEventWithNothing("g_click_login_back");
    }

    /**
     * Created once and shared by password login and third-party-user login.
     */
    private AccountRequest getLoginCallback() {
        if (loginCallback == null) {
            loginCallback = new LoginCallback(this, that);
        }
        return loginCallback;
    }

    private void initViews() {
        setContentView(R.layout.activity_login);
        setMidText(R.string.login_title);
        setRightVisibility(View.GONE);
        accountEdit = (EditText) findViewById(R.id.edit_account);
        passwordEdit = (EditText) findViewById(R.id.edit_password);
        loginButton = (LockableButton) findViewById(R.id.btn_login);

        accountEdit.addTextChangedListener(this);
        accountEdit.setOnFocusChangeListener(new AccountFocusListener(this));
        passwordEdit.addTextChangedListener(this);
        passwordEdit.setOnFocusChangeListener(new PasswordFocusListener(this));

        // The watcher only reacts to later edits, so the initial disabled state has to be set
        // here.
        loginButton.disable();
    }

    @Override
    public void afterTextChanged(Editable text) {
        updateLoginButton();
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initViews();
    }

    @Override
    public void beforeTextChanged(CharSequence p1, int p2, int p3, int p4) {
        // empty body
    }

    @Override
    public void onTextChanged(CharSequence p1, int p2, int p3, int p4) {
        // empty body
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 is handled. A result other than OK or CANCELED is ignored, and an
        // OK result must carry data with a "third_info" extra.
        if (requestCode == 100) {
            if (resultCode == RESULT_CANCELED) {
                toast(R.string.third_login_failed);
            } else if (resultCode == RESULT_OK) {
                ThirdUserInfo thirdInfo = data.getParcelableExtra("third_info");
                loginWithThirdUser(thirdInfo);
            }
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.btn_help) {
            goTo(BrowserActivity.createIntent(that, getString(R.string.login_help_title),
                    getString(R.string.help_url)));
            onEventWithNothing("g_click_login_help");
        } else if (id == R.id.btn_login) {
            if (validateInput()) {
                hideSoftInputFromWindow();
                submitLogin();
            }
            // Reported for every tap on the login button, whether or not validation lets the
            // request through.
            onEventWithNothing("g_click_login_next");
        } else if (id == R.id.btn_forget_pwd) {
            goTo(ForgetPwdActi.getIntent(that, getString(R.string.forget_password_title),
                    getString(R.string.forget_password_url)));
            onEventWithNothing("g_click_login_wjmm");
        } else if (id == R.id.iv_login_or_reg_success_sina_logo) {
            launchOtherLogin();
        } else if (id == R.id.iv_share_qq_logo) {
            launchShareLogin();
        } else if (id == R.id.iv_login_or_reg_success_wechat_logo) {
            launchWechatLogin();
        } else if (id == R.id.btn_register) {
            goTo(RegisterActi.getIntent(that, getString(R.string.register_title),
                    getString(R.string.register_url)));
            onEventWithNothing("g_click_login_zc");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideSoftInputFromWindow();
    }

    /**
     * Loads the saved QQ token, expiry and open id into the Tencent instance before building the
     * user-info request from its QQ token; ShareAuthCallback receives the auth info and the
     * original listener.
     */
    private void loginWithQq(final ShareCallback listener) {
        Tencent tencent = QqShare.getTencent(that);
        QqShare.AuthInfo authInfo = ShareHelper.getQqAuthInfo(that);
        tencent.setAccessToken(authInfo.getToken(), authInfo.getExpiresIn());
        tencent.setOpenId(authInfo.getOpenId());
        new QqUserInfoRequest(that, tencent.getQQToken())
                .fetch(new ShareAuthCallback(this, authInfo, listener));
    }

    /**
     * The stored uid must be a decimal number, since Long.parseLong throws on anything else;
     * SdkLoginCallback receives the fetched user and the listener.
     */
    private void loginWithSdk(final ShareCallback listener) {
        WeiboShare.AuthInfo authInfo = ShareHelper.getSinaAuthInfo(that);
        new WeiboUserApi("WEIBO_APP_KEY", that, authInfo.getToken())
                .fetchUser(Long.parseLong(authInfo.getUid()), new SdkLoginCallback(this, listener));
    }

    /**
     * The callback is set on the request before AccountManager2 runs it, so the response reaches
     * ShareLoginCallback.
     */
    private void loginWithSession(final ShareCallback listener) {
        WechatShare.AuthInfo authInfo = ShareHelper.getWeChatAuthInfo(that);
        String accessToken = authInfo.getAccessToken();
        String openId = authInfo.getOpenId();
        NetRequest loginRequest = RequestFactory.getInstance()
                .createWeChatLoginRequest(accessToken, openId);
        loginRequest.setCallback(new ShareLoginCallback(this, listener));
        AccountManager2.getInstance(that).loginByRequest(loginRequest);
    }

    /**
     * Shows the progress dialog and logs in with the third-party profile through the same callback
     * as password login.
     */
    void loginWithThirdUser(ThirdUserInfo info) {
        showProgressDialog(R.string.kaihu_loading);
        AccountManager2.getInstance(that).loginByThirdUser(getLoginCallback(), info);
    }

    /**
     * Every resume restores the WeChat entry, which covers a return from authorization that never
     * reached onResult.
     */
    @Override
    public void onResume() {
        // Re-enable the WeChat entry disabled in launchWechatLogin()
        findViewById(R.id.iv_login_or_reg_success_wechat_logo).setClickable(true);
        super.onResume();
        onEventWithNothing("g_page_login");
    }

    /**
     * Carries a provider's authorization result back to this activity; the same instance is passed
     * on as the listener for the follow-up request.
     */
    class LoginResultCallback implements ShareCallback {
        // 0: Sina Weibo, 1: QQ, 2: WeChat
        int type;

        public LoginResultCallback(int type) {
            this.type = type;
        }

        @Override
        public void onResult(int resultCode) {
            // The WeChat entry is re-enabled for any result, success or not.
            if (type == 2) {
                findViewById(R.id.iv_login_or_reg_success_wechat_logo)
                        .setClickable(true);
            }
            // Result code 0 is success and -1 is cancellation; any other value counts as failure.
            // On success the type picks the follow-up: 0 runs the Weibo user fetch, 1 the QQ user
            // info, and any other type the WeChat session request.
            if (resultCode == 0) {
                if (type == 0) {
                    loginWithSdk(this);
                } else if (type == 1) {
                    loginWithQq(this);
                } else {
                    loginWithSession(this);
                }
            } else if (resultCode == -1) {
                toast(R.string.third_login_cancelled);
            } else {
                toast(R.string.third_login_failed);
            }
        }
    }
}
