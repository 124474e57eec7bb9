/*
 * Edits the account nickname, starting from the value the caller passes in and sending the trimmed
 * text to AccountManager2 when the title bar's right item is pressed. Input shorter than two
 * characters after trimming is rejected with a toast before anything is sent. The clear icon
 * empties the field, and a ClearIconWatcher attached to the field is given that icon. The update
 * callback is created once and reused, and the id returned by updateNickname is handed to
 * addTaskId.
 */
package com.evtanix.plat.kaihu.activity.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.BaseActivity;
import com.evtanix.plat.kaihu.manager.AccountManager2;

import com.evtanix.plat.kaihu.net.AccountRequest;

public class EditNicknameActi extends BaseActivity {
    private EditText nicknameEdit;
    private AccountRequest updateCallback;

    public static Intent newIntent(Context context, String nickname) {
        Intent intent = new Intent(context, EditNicknameActi.class);
        intent.putExtra("nickname", nickname);
        return intent;
    }

    private void submitNickname() {
        showProgressDialog(R.string.nickname_saving);
        String nickname = nicknameEdit.getText().toString().trim();
        addTaskId(AccountManager2.getInstance(that)
                .updateNickname(getUpdateCallback(), nickname));
    }

    /**
     * Lazily created on the first submit; later submits reuse the same instance.
     */
    private AccountRequest getUpdateCallback() {
        if (updateCallback == null) {
            updateCallback = new NicknameUpdateCallback(this, that);
        }
        return updateCallback;
    }

    @Override
    protected void clickRightLayout() {
        super.clickRightLayout();
        String nickname = nicknameEdit.getText()
                .toString().trim();
        // Length is measured after trim, so " a " (one visible character) is rejected while "ab"
        // passes.
        if (nickname.length() < 2) {
            toast(R.string.nickname_too_short);
        } else {
            hideSoftInputFromWindow();
            submitNickname();
        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setContentView(R.layout.activity_edit_nickname);
        setMidText(R.string.edit_nickname_title);
        setRightTvText(R.string.save);
        setRightTvTextColor(R.color.title_right_text_blue);
        nicknameEdit = (EditText) findViewById(R.id.edit_nickname);
        ImageView clearIcon = (ImageView) findViewById(R.id.clear_icon);
        nicknameEdit.addTextChangedListener(new ClearIconWatcher(this, clearIcon));
        String nickname = getIntent().getStringExtra("nickname");
        nicknameEdit.setText(nickname);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.clear_icon) {
            // Empties the field; a save right after this is rejected as too short.
            nicknameEdit.setText("");
        }
    }
}
