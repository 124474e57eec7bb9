/*
 * Shows one comment and its reply for a pushed message. The PushMessage comes from saved state
 * when there is any, otherwise from the launching intent, and both use the key "extra_pushMessage"
 * that createIntent and onSaveInstanceState write. initView sends a comment-detail request for the
 * message's comment id through a handler created once. showDetail fills the four text views from a
 * CommentDetail.
 */
package com.evtanix.plat.kaihu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import app.download.task.MessageHandler;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.manager.ApiManager;
import com.evtanix.plat.kaihu.model.CommentDetail;
import com.evtanix.plat.kaihu.model.PushMessage;

public class MsgDetailActivity extends BaseActivity {
    TextView comment;
    private PushMessage pushMessage;
    TextView reply;
    TextView replyTime;
    TextView qsName;
    MessageHandler handler;

    /**
     * Built on first use and bound to the main looper of `that`, so each request from this screen
     * reuses the same handler instance.
     */
    private MessageHandler getHandler() {
        if (this.handler == null) {
            this.handler = new MsgDetailHandler(this, this.that, this.that.getMainLooper());
        }
        return this.handler;
    }

    @Override
    public void initView(Bundle bundle) {
        super.initView(bundle);
        setContentView(R.layout.activity_msg_detail);
        setMidText(R.string.reply);
        this.comment = (TextView) findViewById(R.id.comment);
        this.reply = (TextView) findViewById(R.id.reply);
        this.replyTime = (TextView) findViewById(R.id.reply_time);
        this.qsName = (TextView) findViewById(R.id.qs_name);
        // Saved state takes priority over the intent extra. After the activity is recreated, the
        // message stored by onSaveInstanceState is used.
        if (bundle != null) {
            this.pushMessage = (PushMessage) bundle.getParcelable("extra_pushMessage");
        } else {
            this.pushMessage = (PushMessage) getIntent().getParcelableExtra("extra_pushMessage");
        }
        // With no message, the views stay empty, no progress dialog appears and no request is
        // sent.
        if (this.pushMessage == null) {
            return;
        }
        showProgressDialog(R.string.loading);
        ApiManager.getInstance(this.that).requestCommentDetail(getHandler(), this.pushMessage.getCommentId());
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        PushMessage pushMessage = this.pushMessage;
        if (pushMessage != null) {
            bundle.putParcelable("extra_pushMessage", pushMessage);
        }
    }

    public static Intent createIntent(Context context, PushMessage pushMessage) {
        Intent intent = new Intent(context, MsgDetailActivity.class);
        intent.putExtra("extra_pushMessage", pushMessage);
        return intent;
    }

    final void showDetail(CommentDetail commentDetail) {
        // Each text is the label resource, then a full-width colon and a space, then the server
        // text. The colored span below covers the start of this string.
        String commentText = getString(R.string.comment) + "： " + commentDetail.getComment();
        String replyText = getString(R.string.reply) + "： " + commentDetail.getReply();
        SpannableString commentSpan = new SpannableString(commentText);
        // The span ends are fixed at 5 here and 6 below, and only those leading characters are
        // colored. Each end must not exceed the string's length or setSpan throws.
        commentSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_gray_darker)), 0, 5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        this.comment.setText(commentSpan);
        SpannableString replySpan = new SpannableString(replyText);
        replySpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_gray_darker)), 0, 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        this.reply.setText(replySpan);
        this.replyTime.setText(commentDetail.getReplyTime());
        this.qsName.setText(commentDetail.getQsName());
    }
}
