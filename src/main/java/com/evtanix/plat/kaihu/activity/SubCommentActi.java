/*
 * Screen for writing a comment on a broker, with a star rating and an optional mobile contact. As
 * the user types, afterTextChanged enables the submit button only while the comment is 5 to 100
 * characters long, and each rating change rewrites the score tip. Pressing submit validates the
 * input and shows a progress dialog. It then either sends right away, when LocateManager already
 * has a last location, or starts a single locate and passes the values to
 * SubCommentLocationCallback. sendComment posts through SessionManager with a handler that is
 * created lazily, and onDestroy detaches any pending location listener.
 */
package com.evtanix.plat.kaihu.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.component.LockableButton;
import com.evtanix.plat.kaihu.manager.LocateManager;
import com.evtanix.plat.kaihu.manager.QsManager;
import com.evtanix.plat.kaihu.manager.SessionManager;
import com.evtanix.plat.kaihu.model.Location;
import com.evtanix.plat.kaihu.util.IdCardUtil;

import app.download.task.MessageHandler;

/**
 * 评论券商详情.
 */
public class SubCommentActi extends BaseActivity implements RatingBar.OnRatingBarChangeListener, TextWatcher {

    private EditText contentEdit;
    private TextView ratingText;
    private RatingBar ratingBar;
    private LockableButton submitButton;
    private EditText contactEdit;
    private LocateManager.LocationCallback locationListener;
    private MessageHandler mHandler;

    /**
     * Creates the SubCommentHandler on first use and returns that same instance for every later
     * post.
     */
    private MessageHandler getHandler() {
        if (mHandler == null) {
            mHandler = new SubCommentHandler(this, that);
        }
        return mHandler;
    }

    /**
     * Checks run in order: the trimmed length first, then the contact. Each failure shows a toast
     * and returns before the progress dialog appears. For example, "abc" trims to 3 characters,
     * which is under 5, so the "too short" toast is shown.
     */
    private void submitComment() {
        float score = ratingBar.getRating();
        String content = contentEdit.getText().toString().trim();
        String contact = contactEdit.getText().toString().trim();

        if (content.length() < 5) { // 小于5个字
            toast(R.string.comment_length_short);
            return;
        }
        if (content.length() > 100) { // 大于100
            toast(R.string.comment_length_too_long);
            return;
        }

        // The contact is optional. An empty value passes, and a non-empty value must satisfy
        // isMobileNumber.
        if (!TextUtils.isEmpty(contact) && !IdCardUtil.isMobileNumber(contact)) {
            toast(R.string.comment_invalid_contact);
            return;
        }

        showProgressDialog(R.string.progress_qs_submit_comment);

        // 判断当前定位
        LocateManager locateManager = LocateManager.getInstance();
        Location last = locateManager.getLastLocation();
        // With no known location, a single locate is started. SubCommentLocationCallback holds the content,
        // score and contact so it can send later. The listener is kept so onDestroy can remove it.
        if (last == null) { //开启一次locating
            locateManager.locate(that, locationListener = new SubCommentLocationCallback(this, content,
                    score, contact));
        } else {
            sendComment(content, score, contact);
        }

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Unlike submitComment, this check uses the untrimmed text. So "  abc  " (7 characters)
        // enables the button, but submitting it is rejected because it trims to 3.
        String content = contentEdit.getText().toString();
        if (TextUtils.isEmpty(content) //空
                || content.length() < 5 || content.length() > 100) { //长度
            submitButton.disable();
        } else {
            submitButton.enable();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        // Resizes the layout when the keyboard opens and keeps the keyboard hidden when the screen
        // first shows.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        setMidText(R.string.writing_comment);

        setContentView(R.layout.activity_sub_comment);
        contentEdit = (EditText) findViewById(R.id.et_comment_content);
        ratingText = (TextView) findViewById(R.id.say_score_tip);
        ratingBar = (RatingBar) findViewById(R.id.qd_rating);
        submitButton = (LockableButton) findViewById(R.id.bt_submit);
        contactEdit = (EditText) findViewById(R.id.et_contact_info);

        submitButton.setSupportLock(false);
        // The button starts disabled because the comment field starts empty.
        submitButton.disable();

        contentEdit.addTextChangedListener(this);
        contentEdit.setHint(R.string.txt_write_comment_content_hint);

        ratingBar.setOnRatingBarChangeListener(this);

        // The tip shows 5 until the user moves the rating bar, since the listener only fires on a
        // change.
        updateRatingText(5.0f);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.bt_submit) {
            submitComment();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The field is set only when a submit had to start a locate. It is removed from
        // LocateManager here and then cleared, so it is not removed twice.
        if (locationListener != null) {
            LocateManager locateManager = LocateManager.getInstance();
            locateManager.removeListener(locationListener);
            locationListener = null;
        }
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        updateRatingText(rating);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Reads the last location again at send time and uses its city as the address. The address
     * stays null when there is no location.
     */
    final void sendComment(String comment, float stars, String contact) {
        String qsId = QsManager.getQsId(that);
        Location last = LocateManager.getInstance().getLastLocation();
        String address = null;
        if (last != null) {
            address = last.getCity();
        }
        SessionManager.getInstance(that).postComment(getHandler(), qsId, comment, stars, contact, address);
    }

    private void updateRatingText(float rating) {
        // The rating is cast to int, so 3.5 stars shows as 3.
        String tip = String.format(getString(R.string.txt_say_score_tip), (int) rating);
        ratingText.setText(tip);
    }

}
