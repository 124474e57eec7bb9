/*
 * Binds UserComment records to item_user_comment rows. createViewHolder inflates a row and
 * resolves its child views once, and bindViewHolder fills them for each position. The commenter
 * name and the broker-reply label are colored and placed in front of their text. Both the comment
 * and the reply pass through linkify, which turns phone numbers and web addresses into tappable
 * spans that either open BrowserActivity or dial through AppUtils. The editable flag only toggles
 * each row's delete view, so rows already on screen change only when they are bound again.
 */
package com.evtanix.plat.kaihu.activity.adapter;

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

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.BrowserActivity;
import com.evtanix.plat.kaihu.model.UserComment;
import com.evtanix.plat.kaihu.util.AppUtils;
import com.evtanix.plat.kaihu.util.IntentUtil;
import com.evtanix.plat.kaihu.util.Logger2;
import com.evtanix.plat.kaihu.view.LinkMovementMethodTextView;
import com.evtanix.plat.kaihu.view.MyRatingBar;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 用户评论
 */
public class UserCommentAdapter extends BaseListAdapter<UserComment, UserCommentAdapter.ViewHolder> {
    /**
     * Star size in pixels, read once from dimen_32_dip in the constructor and applied to every
     * holder's rating bar when it is created.
     */
    private int ratingBarWidth;
    /**
     * When true, bound rows show their delete view; it is read only inside bindViewHolder.
     */
    private boolean editable;

    public UserCommentAdapter(List<UserComment> datas, Context context) {
        super(context, datas);
        ratingBarWidth = context.getResources().getDimensionPixelSize(R.dimen.dimen_32_dip);
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_user_comment, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void bindViewHolder(ViewHolder holder, int position, UserComment item) {
        // Both branches set visibility because holders are recycled: a row hidden for one comment
        // must be shown again for the next comment that has a name.
        if (TextUtils.isEmpty(item.getQsName())) {
            holder.qsNameView.setVisibility(View.GONE);
        } else {
            holder.qsNameView.setVisibility(View.VISIBLE);
            holder.qsNameView.setText(item.getQsName());
        }
        setNameAndContent(holder.contentView, item.getContent(), item.getUserName());

        setReplyText(holder.replyView, item.getReplyContent());

        holder.ratingBar.setRating(item.getScore());
        holder.timeView.setText(item.getTime());

        if(editable) {
            holder.deleteView.setVisibility(View.VISIBLE);
        } else {
            holder.deleteView.setVisibility(View.GONE);
        }
    }

    /**
     * The name and the content are appended with no separator between them, so any spacing must
     * already be in the data.
     */
    private void setNameAndContent(TextView contentTv, String content, String name) {
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
        SpannableString spName = new SpannableString(name);
        int colorName = context.getResources().getColor(R.color.comment_user_name);
        spName.setSpan(new ForegroundColorSpan(colorName), 0, spName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanBuilder.append(spName);
        // linkify also installs the movement method on contentTv, so the content's links become
        // tappable as a side effect of this call.
        spanBuilder.append(linkify(contentTv, content));
        contentTv.setText(spanBuilder);
    }

    /**
     * Setting a movement method is what lets the ClickableSpans receive taps. Phone spans are
     * added first and URL spans second. Phone spans inside a URL are removed so only the URL span
     * remains over that range.
     */
    private SpannableString linkify(TextView textView, String text) {
        // A LinkMovementMethodTextView installs its own touch handler, and any other TextView gets
        // the shared LinkMovementMethod instance.
        if (textView instanceof LinkMovementMethodTextView) {
            ((LinkMovementMethodTextView) textView).applyTouchHandler();
        } else {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        SpannableString spannableString = new SpannableString(text);

        // 匹配电话号码正则表达式
        String telReg = "(\\d{3,4}-)?\\d{5,15}(-\\d{1,5})*|400-(\\d{2,4})-(\\d{3,5})";
        // Any run of 5 to 15 digits counts, so "12345678" matches through the first alternative
        // with no prefix. For "400-123-4567" the first alternative fails, because "123" is too
        // short after the optional prefix, and the second alternative matches the whole string.
        Pattern pattern = Pattern.compile(telReg);
        Matcher matcher = pattern.matcher(text);
        // find resumes after the previous match, so phone matches never overlap one another; each
        // match gets its own dial span.
        while (matcher.find()) {
            ClickableSpan clickableSpan = new LinkClickSpan(matcher.group(), false);
            spannableString.setSpan(clickableSpan, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        //匹配网址正则表达式
        String regex = "((http[s]{0,1}|ftp)://[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?)|(www.[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?)";
        Pattern patternUrl = Pattern.compile(regex);
        Matcher matcherUrl = patternUrl.matcher(text);
        while (matcherUrl.find()) {
            for (LinkClickSpan span : spannableString.getSpans(matcherUrl.start(), matcherUrl.end(), LinkClickSpan.class)) {
                spannableString.removeSpan(span);
            }
            ClickableSpan clickableSpan = new LinkClickSpan(matcherUrl.group(), true);
            spannableString.setSpan(clickableSpan, matcherUrl.start(), matcherUrl.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * One span type serves both kinds of link: isUrl chooses between opening a browser and
     * dialing, and target holds the matched text.
     */
    class LinkClickSpan extends ClickableSpan {
        boolean isUrl;
        String target;

        public LinkClickSpan(String target, boolean isSpine) {
            isUrl = isSpine;
            this.target = target;
        }

        @Override
        public void onClick(View widget) {
            Logger2.info("UserComment2", "MyClickSpan onClick");
            if (isUrl) {
                if (target.indexOf("http") != 0 && !target.startsWith("ftp://")) {
                    target = "http://" + target;
                }
                Intent intent = BrowserActivity.createIntent(context, "", target);
                IntentUtil.startIntent(context, intent);
            } else {
                // Phone targets are passed on exactly as matched, including any dashes.
                AppUtils.dialPhone(context, target);
            }
        }
    }

    private void setReplyText(TextView replyView, String replyContent) {
        // As with the name row, visibility is set in both branches so that a recycled row with no
        // reply does not keep showing the previous reply.
        if (TextUtils.isEmpty(replyContent)) {
            replyView.setVisibility(View.GONE);
        } else {
            SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
            SpannableString spName = new SpannableString(context.getString(R.string.comment_broker_reply));
            int colorName = context.getResources().getColor(R.color.comment_reply_name);
            spName.setSpan(new ForegroundColorSpan(colorName), 0, spName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanBuilder.append(spName);
            spanBuilder.append(linkify(replyView, replyContent));
            replyView.setVisibility(View.VISIBLE);
            replyView.setText(spanBuilder);
        }
    }

    /**
     * Being an inner class, it reads the adapter's ratingBarWidth. It resolves child views with
     * findViewById once per inflated row instead of using the inherited findView cache.
     */
    class ViewHolder extends BaseViewHolder {
        TextView contentView, timeView, replyView, qsNameView;
        MyRatingBar ratingBar;
        View deleteView;

        public ViewHolder(View itemView) {
            super(itemView);
            contentView = (TextView) itemView.findViewById(R.id.item_user_comment_comment);
            ratingBar = (MyRatingBar) itemView.findViewById(R.id.item_comment_rating_bar);
            // The star size is set when the holder is created, not on each bind, because it is the
            // same for every row.
            ratingBar.setStarSize(ratingBarWidth);
            timeView = (TextView) itemView.findViewById(R.id.item_user_comment_time);
            replyView = (TextView) itemView.findViewById(R.id.item_user_comment_reply);
            qsNameView = (TextView) itemView.findViewById(R.id.item_user_comment_qs_name);
            deleteView = itemView.findViewById(R.id.item_user_comment_delete);
        }
    }
}
