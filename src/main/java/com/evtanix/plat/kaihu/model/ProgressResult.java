/*
 * Holds an account-opening progress result: state code, customer name, bank type, failure reason
 * and fund account. initizlize fills it from a server JSON object, with state falling back to the
 * not-applied code. It also travels as a Parcelable, whose write and read orders must match field
 * for field.
 */
package com.evtanix.plat.kaihu.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class ProgressResult implements JsonSerializable, Parcelable {

    public final static Creator<ProgressResult> CREATOR = new Creator<ProgressResult>() {
        @Override
        public ProgressResult createFromParcel(Parcel source) {
            return new ProgressResult(source);
        }

        @Override
        public ProgressResult[] newArray(int size) {
            return new ProgressResult[size];
        }
    };

    //客户基本信息状态0：未处理1：已申请；2：已开户；3：已失败 4：可补充开户
    private String state;
    private String custname;// 姓名
    private String bankNo;// 开户银行tId
    private String failCause;// 开户失败原因
    private String fundAccount;// 资金账号

    /**
     * state holds one of these string codes as sent by the server, so compare with equals, e.g.
     * STATE_SUCC.equals(getState()) for an opened account.
     */
    public static final String STATE_KAIHU_APPLYED = "1";// 已申请
    public static final String STATE_SUCC = "2";// 已开户
    public static final String STATE_FAIL = "3";// 开户失败(审核失败)
    public static final String STATE_KAIHU_UNEND = "4";// 可补充开户
    public static final String STATE_KAIHU_NO = "5";// 未申请(开户不成功的有此标志)

    public ProgressResult() {
    }

    public String getBankNo() {
        return bankNo;
    }

    public String getCustname() {
        return custname;
    }

    public String getFailCause() {
        return failCause;
    }

    public String getFundAccount() {
        return fundAccount;
    }

    public String getState() {
        return state;
    }

    @Override
    public void initizlize(JSONObject json) throws JSONException {
        // When is_openstate is missing, state becomes "5" (STATE_KAIHU_NO), so such a response
        // reads as not applied; every other missing key yields an empty string rather than null.
        state = json.optString("is_openstate", STATE_KAIHU_NO);
        custname = json.optString("custname", "");
        bankNo = json.optString("banktype", "");
        failCause = json.optString("answer", "");
        fundAccount = json.optString("cuacct_code", "");
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.state);
        dest.writeString(this.custname);
        dest.writeString(this.bankNo);
        dest.writeString(this.failCause);
        dest.writeString(this.fundAccount);
    }

    /**
     * Reads the five strings in the order writeToParcel writes them; changing one side alone would
     * shift every field into the wrong slot.
     */
    protected ProgressResult(Parcel in) {
        this.state = in.readString();
        this.custname = in.readString();
        this.bankNo = in.readString();
        this.failCause = in.readString();
        this.fundAccount = in.readString();
    }
}
