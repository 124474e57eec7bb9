/*
 * Shows the signed-in account's avatar, nickname and account name, and is the entry point for
 * changing the nickname, replacing the avatar and logging out. The account arrives through the
 * intent or, after recreation, from the saved state together with photoPath. Tapping the avatar
 * opens a photo chooser, and a picked or captured photo comes back through onActivityResult and
 * goes to ClipPhotoActi for cropping. This activity is the click listener for its views and for
 * both logout dialog buttons, so onClick dispatches on view id.
 */
package com.evtanix.plat.kaihu.activity.account;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.BaseActivity;
import com.evtanix.plat.kaihu.manager.AccountManager2;
import com.evtanix.plat.kaihu.support.ImageLoader;
import com.evtanix.plat.kaihu.model.Permission;
import com.evtanix.plat.kaihu.model.ThsAccount;
import com.evtanix.plat.kaihu.share.ShareHelper;
import com.evtanix.plat.kaihu.util.ImageUtils;
import com.evtanix.plat.kaihu.util.Logger;
import com.evtanix.plat.kaihu.view.PhotoChooseDialog;
import com.evtanix.plat.kaihu.view.CircleImageView;
import com.evtanix.plat.kaihu.view.ConfirmDialog;
import com.evtanix.plat.kaihu.view.ExpandWebView;

import lib.frame.core.message.MessageCenter;

public class MyAccountActi extends BaseActivity {
    String photoPath;
    private ThsAccount account;

    public static Intent newIntent(Context context, ThsAccount account) {
        Intent intent = new Intent(context, MyAccountActi.class);
        intent.putExtra("account", account);
        return intent;
    }

    private void setupViews() {
        ImageView avatarView = (CircleImageView) findViewById(R.id.iv_my_account_avatar);
        avatarView.setOnClickListener(this);
        TextView nicknameView = (TextView) findViewById(R.id.tv_nickname);
        TextView accountView = (TextView) findViewById(R.id.tv_account);
        View closeView = findViewById(R.id.btn_close);
        closeView.setOnClickListener(this);
        // With a translucent status bar, set in initView on the same API levels, the layout
        // extends under the status bar. The close button's top margin is therefore set to the
        // system status_bar_height dimension to keep it below the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) closeView.getLayoutParams();
            int resId = getResources().getIdentifier("status_bar_height", "dimen",
                    "android");
            params.topMargin = getResources().getDimensionPixelSize(resId);
            closeView.setLayoutParams(params);
        }

        String nickname = account.getNickname();
        // An empty nickname or account name hides its text view instead of showing a blank line.
        if (TextUtils.isEmpty(nickname)) {
            nicknameView.setVisibility(View.GONE);
        } else {
            nicknameView.setText(nickname);
        }
        if (TextUtils.isEmpty(account.getAccountName())) {
            accountView.setVisibility(View.GONE);
        } else {
            accountView.setText(account.getAccountName());
        }

        // Loads the avatar URL as a circle, showing the placeholder drawable until it arrives.
        ImageLoader.ImageRequest request = ImageLoader.with(that);
        request.setUrl(account.getAvatar());
        request.asCircle();
        request.setPlaceholder(R.drawable.icon_known_charge);
        request.into(avatarView);
        findViewById(R.id.view_set_nickname).setOnClickListener(this);
        findViewById(R.id.layout_logout).setOnClickListener(this);
    }

    /**
     * Both buttons report back to onClick, and only btn_positive has a branch there. Failures from
     * show() are logged and swallowed, so the screen stays open without the dialog.
     */
    private void showLogoutDialog() {
        ConfirmDialog dialog = new ConfirmDialog(that, false);
        dialog.setMessage(R.string.logout_confirm_message);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setPositiveButton(R.string.logout, this);
        dialog.setNegativeButton(R.string.cancel, this);
        try {
            dialog.show();
        } catch (Exception e) {
            Logger.error("MyAccountActi", e.getMessage());
        }
    }

    @Override
    public void clickBack() {
        super.clickBack();
        onEventWithNothing("g_click_my_btn_back");
    }

    /**
     * Declares the camera as the single permission.
     */
    protected Permission[] getRequiredPermissions() {
        return new Permission[]{Permission.CAMERA};
    }

    protected void showAvatarDialog() {
        PhotoChooseDialog dialog = new PhotoChooseDialog(that);
        dialog.setOnChooseListener(new AvatarOptionListener(this));
        dialog.show();
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setTitleBarVisible(View.GONE);
        setContentView(R.layout.activity_my_account);
        // Restoring from saved state keeps photoPath, which the camera result depends on after the
        // activity has been recreated.
        if (savedInstanceState != null) {
            account = savedInstanceState.getParcelable("account");
            photoPath = savedInstanceState.getString("photoPath");
        } else {
            account = getIntent().getParcelableExtra("account");
        }
        setupViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result, including a cancelled pick or capture, is ignored.
        if (resultCode != RESULT_OK) {
            return;
        }
        // 0: picked from gallery, 1: taken with the camera
        if (requestCode == 0) {
            // The gallery path comes from the returned URI; if it cannot be turned into a file
            // path, nothing happens.
            if (data == null) {
                return;
            }
            Uri uri = data.getData();
            photoPath = ImageUtils.getFilePathFromUri(that, uri);
            if (!TextUtils.isEmpty(photoPath)) {
                goTo(ClipPhotoActi.newIntent(that, photoPath));
            }
        } else if (requestCode == 1) {
            // The camera branch reads no data from the intent and relies on photoPath already
            // holding the target file.
            if (!TextUtils.isEmpty(photoPath)) {
                goTo(ClipPhotoActi.newIntent(that, photoPath));
            }
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.view_set_nickname) {
            goTo(EditNicknameActi.newIntent(that, account.getNickname()));
            onEventWithNothing("g_click_my_nc");
        } else if (id == R.id.layout_logout) {
            showLogoutDialog();
            onEventWithNothing("g_click_my_btn_logout");
        } else if (id == R.id.iv_my_account_avatar) {
            showAvatarDialog();
        } else if (id == R.id.btn_positive) {
            // Logout order: ShareHelper.logout, broadcast message 20485, log out of
            // AccountManager2, clear the web view cache, then close.
            ShareHelper.logout(that);
            MessageCenter.getInstance().sendMessage(20485, 0, 0, null);
            AccountManager2.getInstance(that).logout();
            ExpandWebView.clearCache(that);
            finish();
        } else if (id == R.id.btn_close) {
            clickLeftLayout();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        onEventWithNothing("g_page_my");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves account and photoPath so that a recreation during the camera or gallery round trip
        // keeps both.
        super.onSaveInstanceState(outState);
        outState.putParcelable("account", account);
        outState.putString("photoPath", photoPath);
    }
}
