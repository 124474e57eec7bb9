/*
 * Lists user comments. Each row shows an optional name, the user name in the main colour followed
 * by the comment, an optional reply after a blue prefix string, a star rating and a time. Comment
 * and reply text pass through linkify, which marks phone numbers and web addresses with LinkSpan.
 * Tapping a web match opens BrowserActivity, and tapping any other match dials the number.
 * BaseHolderAdapter drives the rows by calling createViewHolder and then bindViewHolder.
 */
package com.evtanix.plat.kaihu.sdk.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtanix.plat.kaihu.sdk.R;
import com.evtanix.plat.kaihu.sdk.activity.BrowserActivity;
import com.evtanix.plat.kaihu.sdk.model.UserComment;
import com.evtanix.plat.kaihu.sdk.util.AppUtils;
import com.evtanix.plat.kaihu.sdk.util.IntentUtil;
import com.evtanix.plat.kaihu.sdk.util.Logger;
import com.evtanix.plat.kaihu.sdk.view.LinkMovementMethodTextView;
import com.evtanix.plat.kaihu.sdk.view.MyRatingBar;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommentAdapter extends BaseHolderAdapter<UserComment, CommentAdapter.CommentHolder> {

    /**
     * Star size in pixels, read once from resources and applied when each holder is built.
     */
    private int ratingSize;

    /**
     * Applies to all rows alike; at its default of false every divider is hidden.
     */
    private boolean showDivider;

    public CommentAdapter(List<UserComment> items, Context context) {
        super(context, items);
        ratingSize = context.getResources().getDimensionPixelSize(R.dimen.qs_rate_star_width);
    }

    @Override
    public void bindViewHolder(CommentHolder vh, int position, UserComment uc) {

        // An empty or null name hides the view. The else branch sets VISIBLE again because a
        // recycled row may have been hidden by an earlier bind; the reply view is toggled the same
        // way.
        if (TextUtils.isEmpty(uc.getQsName())) {
            vh.qsNameView.setVisibility(View.GONE);
        } else {
            vh.qsNameView.setVisibility(View.VISIBLE);
            vh.qsNameView.setText(uc.getQsName());
        }

        setCommentText(vh.contentView, uc.getContent(), uc.getUserName());

        setReplyText(vh.replyView, uc.getReplyContent());

        vh.ratingBar.setRating(uc.getScore());
        vh.timeView.setText(uc.getTime());

        if (showDivider) {
            vh.divider.setVisibility(View.VISIBLE);
        } else {
            vh.divider.setVisibility(View.GONE);
        }
    }

    @Override
    public CommentHolder createViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_comment_list, parent, false);
        return new CommentHolder(view);
    }

    private void setCommentText(TextView contentView, String comment, String userName) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        SpannableString ss = new SpannableString(userName);
        // The user name is coloured across its full length, and the comment follows it with no
        // separator.
        ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.kh_main_color)), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(ss);

        SpannableString commentSpans = linkify(contentView, comment);
        ssb.append(commentSpans);

        contentView.setText(ssb);
    }

    private void setReplyText(TextView replyView, String replyComment) {
        if (TextUtils.isEmpty(replyComment)) {
            replyView.setVisibility(View.GONE);
        } else {
            SpannableStringBuilder ssb = new SpannableStringBuilder();

            SpannableString ss = new SpannableString(context.getString(R.string.view_replay));
            ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.common_blue)), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(ss);

            SpannableString commentSpans = linkify(replyView, replyComment);
            ssb.append(commentSpans);

            replyView.setVisibility(View.VISIBLE);
            replyView.setText(ssb);
        }
    }

    // 正则表达式解析出文字内容中的URL和电话号码
    private SpannableString linkify(TextView tv, String input) {
        // Plain TextViews need LinkMovementMethod for ClickableSpan taps to fire; the custom view
        // installs its own touch listener instead.
        if (tv instanceof LinkMovementMethodTextView) {
            ((LinkMovementMethodTextView) tv).installClickTouchListener();
        } else {
            tv.setMovementMethod(LinkMovementMethod.getInstance());
        }

        SpannableString ss = new SpannableString(input);
        // Phone pass. It matches an optional 3-4 digit prefix and dash, then 5-15 digits and
        // optional dash groups, or else a 400- number. Example: 400-123-4567 fails the first
        // alternative at its start because 123 has fewer than 5 digits, so the second alternative
        // matches it as a whole.
        Matcher matcher = Pattern.compile(
                "(\\d{3,4}-)?\\d{5,15}(-\\d{1,5})*" + //电话
                        "|400-(\\d{2,4})-(\\d{3,5})" //400电话
        ).matcher(input);
        while (matcher.find()) {
            ss.setSpan(new LinkSpan(matcher.group(), false), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Web pass over the same input, run after the phone pass. It matches http, https or ftp
        // URLs, or text starting with www, each with a 2-4 letter final label, an optional port
        // and an optional path.
        matcher = Pattern.compile(
                "((http[s]{0,1}|ftp)://[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?)" +
                        "|(www.[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?)"
        ).matcher(input);
        while (matcher.find()) {
            ss.setSpan(new LinkSpan(matcher.group(), true), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }

    // 处理URL和电话号码的点击事件
    class LinkSpan extends ClickableSpan {
        boolean isWeb;
        String url;

        public LinkSpan(String url, boolean isWebsite) {
            this.isWeb = isWebsite;
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            Logger.debug("UserComment2", "MyClickSpan onClick");
            if (isWeb == true) {
                String theUrl = url;
                if (theUrl.indexOf("http") != 0 && theUrl.indexOf("ftp://") != 0) {
                    theUrl = "http://" + theUrl;
                }
                Intent intent = BrowserActivity.createIntent(context, "", theUrl);
                IntentUtil.startIntent(context, intent);
            } else {
                // Non-web spans pass the matched text, dashes included, to the dialer helper.
                AppUtils.dialPhone(context, url);
            }
        }
    }

    class CommentHolder extends ViewHolderBase {

        TextView contentView;
        MyRatingBar ratingBar;
        TextView timeView;
        TextView replyView;
        TextView qsNameView;
        View divider;

        public CommentHolder(View itemView) {
            super(itemView);
            contentView = (TextView) itemView.findViewById(R.id.item_comment_content);
            ratingBar = (MyRatingBar) itemView.findViewById(R.id.qs_rate_view);
            // Stars are sized once per holder, not on every bind.
            ratingBar.initStars(ratingSize);
            timeView = (TextView) itemView.findViewById(R.id.item_comment_datetime);
            replyView = (TextView) itemView.findViewById(R.id.item_comment_reply);
            qsNameView = (TextView) itemView.findViewById(R.id.item_comment_qs_name);
            divider = itemView.findViewById(R.id.item_comment_divider);
        }
    }

}
