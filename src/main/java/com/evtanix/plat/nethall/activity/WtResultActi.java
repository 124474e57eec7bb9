/*
 * Shows the result of an entrust operation. The result travels between screens as pipe-joined
 * text. newIntent stores WtResult.toString() in the intent, and initView splits that text back
 * into a WtResult. The fields set the failure icon, the title and message (hidden when empty), the
 * retry label on the button and an optional link to a related business. initView stores the parsed
 * result so that onClick can pick the navigation and log its event.
 */
package com.evtanix.plat.nethall.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.sdk.config.KaihuPrefs;
import com.evtanix.plat.kaihu.util.SettingsUtil;
import com.evtanix.plat.kaihu.activity.BaseActivity;
import com.evtanix.plat.kaihu.activity.BrowserActivity;
import com.evtanix.plat.kaihu.manager.BankManager;
import com.evtanix.plat.kaihu.util.DeviceInfo;

/**
 * 委托结果页
 *
 */
public class WtResultActi extends BaseActivity {

    // 解析后的结果数据
    private WtResult result;

    /**
     * The result goes in as its toString text, not as a Parcelable extra, so its field order must
     * match the parsing in initView.
     */
    public static Intent newIntent(Context context, WtResult result) {
        Intent intent = new Intent(context, WtResultActi.class);
        intent.putExtra("wt_result", result.toString());
        return intent;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setContentView(R.layout.page_wt_result);
        ImageView mResultImg = (ImageView) findViewById(R.id.resultImg);
        TextView mResult = (TextView) findViewById(R.id.result);
        TextView mReason = (TextView) findViewById(R.id.resultReason);
        View servPhone = findViewById(R.id.serPhone);
        servPhone.setOnClickListener(this);
        String resultStr = getIntent().getStringExtra("wt_result");
        WtResult result = new WtResult();
        // 未携带结果数据时按默认结果展示
        String body = resultStr == null ? null
                : (resultStr.endsWith("|") ? resultStr.substring(0, resultStr.length() - 1) : resultStr);
        // Example: "true|false|null|Done|a|b|evt|" loses its last "|" and splits into seven parts,
        // which gives message "a|b" and eventName "evt". Without the extra, strs is empty and the
        // defaults stay.
        String[] strs = body == null ? new String[0] : body.split("[|]", -1);
        // At least six fields are needed. Empty fields are kept, and any extra "|" is taken as
        // part of the message.
        if (strs.length >= 6) {
            // parseBoolean returns true only for "true" (in any case), so any other text reads as
            // false.
            result.success = Boolean.parseBoolean(strs[0]);
            result.retry = Boolean.parseBoolean(strs[1]);
            result.boundWayKey = WtResult.nullIfBlank(strs[2]);
            result.title = WtResult.nullIfBlank(strs[3]);
            // With exactly six parts the range holds only strs[4]; with more, every middle part is
            // joined back with "|".
            result.message = WtResult.nullIfBlank(TextUtils.join("|", Arrays.copyOfRange(strs, 4, strs.length - 1)));
            result.eventName = WtResult.nullIfBlank(strs[strs.length - 1]);
        }
        // A result with fewer than six parts keeps success false, so it shows the failure icon
        // with its title and message hidden.
        if (!result.success) {
            mResultImg.setImageResource(R.drawable.icon_niu_fail);
        }
        if (TextUtils.isEmpty(result.title)) {
            mResult.setVisibility(View.GONE);
        } else {
            mResult.setText(result.title);
        }
        if (TextUtils.isEmpty(result.message)) {
            mReason.setVisibility(View.GONE);
        } else {
            mReason.setText(result.message);
        }
        if (result.retry) {
            Button mButton = (Button) findViewById(R.id.btn_iknow);
            mButton.setText(R.string.retry);
        }
        // 有关联业务配置时显示查看入口
        if (!TextUtils.isEmpty(result.boundWayKey) && BankManager.getInstance().isEnabled(result.boundWayKey)) {
            View watchBoundWay = findViewById(R.id.tv_watch_bound_way);
            watchBoundWay.setVisibility(View.VISIBLE);
            watchBoundWay.setOnClickListener(this);
        }
        // Kept for onClick. Before initView it is null, which onClick treats like a result without
        // retry.
        this.result = result;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Without retry, the button returns to the business list. CLEAR_TOP with SINGLE_TOP reuses
        // an existing list screen and closes those above it. With retry, the page only closes, so
        // the previous step can be tried again.
        if (id == R.id.btn_iknow) {
            if (result == null || !result.retry) {
                goTo(new Intent(that, WtBusiListActi.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            } else {
                finish();
            }
            // 记录结果对应的统计事件
            if (result != null) {
                onEventWithNothing(result.eventName);
            }
        } else if (id == R.id.serPhone) { // 客服电话
            String mServicePhone = SettingsUtil.getServicePhone(that);
            DeviceInfo.callPhone(that, mServicePhone);
        } else if (id == R.id.tv_watch_bound_way) {
            String url = KaihuPrefs.getString(that, "third_url", "");
            goTo(BrowserActivity.createIntent(that, getString(R.string.operate_func), url));
        }
    }

    /**
     * 委托结果数据
     */
    public static final class WtResult implements Parcelable {

        // 是否成功
        public boolean success;

        // “我知道了”按钮处是否是“重试”
        public boolean retry;

        // 关联业务配置键，为空时不显示查看入口
        public String boundWayKey;

        // 结果标题
        public String title;

        // 结果说明文字
        public String message;

        // 统计事件
        public String eventName;

        public WtResult() {
        }

        /**
         * Maps "" and the text "null" to null. toString writes "null" for a null field, so this
         * turns those back into null.
         */
        static String nullIfBlank(String str) {
            return (str == null || str.length() == 0 || "null".equals(str)) ? null : str;
        }

        /**
         * The field order must match the parsing order in initView. The trailing "|" is dropped before
         * splitting, giving six parts: true, false, null, null, null, null ->
         * "true|false|null|null|null|null|".
         */
        public String toString() {
            StringBuilder ret = new StringBuilder();
            ret.append(success).append("|");
            ret.append(retry).append("|");
            ret.append(boundWayKey).append("|");
            ret.append(title).append("|");
            ret.append(message).append("|");
            ret.append(eventName).append("|");
            return ret.toString();
        }

        // Parcelable Implement

        protected WtResult(Parcel in) {
            // Must read in the order writeToParcel writes: two flags as one byte each, then four
            // strings.
            success = in.readByte() != 0;
            retry = in.readByte() != 0;
            boundWayKey = in.readString();
            title = in.readString();
            message = in.readString();
            eventName = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (success ? 1 : 0));
            dest.writeByte((byte) (retry ? 1 : 0));
            dest.writeString(boundWayKey);
            dest.writeString(title);
            dest.writeString(message);
            dest.writeString(eventName);
        }

        /**
         * Android's Parcelable mechanism uses this CREATOR to rebuild WtResult objects and arrays
         * from a Parcel.
         */
        public static final Creator<WtResult> CREATOR = new Creator<WtResult>() {
            @Override
            public WtResult createFromParcel(Parcel in) {
                return new WtResult(in);
            }

            @Override
            public WtResult[] newArray(int size) {
                return new WtResult[size];
            }
        };

    }

}
