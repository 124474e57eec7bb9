/*
 * Describes an electronic contract, built either from server JSON by initizlize or by
 * createThirdBankEcon from a Bank. toUrlEncode puts the id, name and md5 into request parameters,
 * and toJson names the contract by its number and name. Parcelling carries every field except
 * extraInfo, so extras added with putExtra do not survive a Parcel round trip.
 */
package com.evtanix.plat.kaihu.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.evtanix.plat.kaihu.manager.QsChecker;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EContract implements JsonSerializable, Parcelable {

    private String econtractId;

    private String econtractRemark;

    private String econtractMd5;

    private String econtractName;

    private String econtractVersion;

    private String econtractUrl;

    private String econtractType;

    private String econtractNo;

    private boolean showZyfa;

    public boolean isSigned;

    private String bizId;

    private String detail;

    /**
     * Created lazily by putExtra, so getExtras returns null until the first extra is added.
     */
    private Map<String, String> extraInfo;

    public EContract() {

    }

    /**
     * Takes only the bank's contract id and then picks the name; md5, url and the other fields
     * stay null. The first name is used only when the bank's pinyin is jiaotong and
     * QsChecker.isQs89 returns true for ctx.
     */
    public static EContract createThirdBankEcon(Bank bank, Context ctx) {
        EContract econ = new EContract();
        econ.econtractId = bank.getEcontractId();
        if (bank.isJiaotong() && QsChecker.isQs89(ctx)) {
            econ.econtractName = "交通银行三方存管协议书和确认函";//交通存管特殊处理
        }
        else {
            econ.econtractName = "三方存管协议";
        }
        return econ;
    }

    public String getBizId() {
        return bizId;
    }

    public String getDetail() {
        return detail;
    }

    public String getEcontractId() {
        return econtractId;
    }

    public String getEcontractMd5() {
        return econtractMd5;
    }

    public String getEcontractName() {
        return econtractName;
    }

    public String getEcontractNo() {
        return econtractNo;
    }

    public String getEcontractRemark() {
        return econtractRemark;
    }

    public String getEcontractType() {
        return econtractType;
    }

    public String getEcontractUrl() {
        return econtractUrl;
    }

    public String getEcontractVersion() {
        return econtractVersion;
    }

    public Map<String, String> getExtras() {
        return extraInfo;
    }

    @Override
    public void initizlize(JSONObject jo) {
        econtractName = jo.optString("econtract_name");
        econtractUrl = jo.optString("econtract_url");
        econtractVersion = jo.optString("econtract_version");
        // If econtract_version is empty or missing, the version key is used instead; the remark
        // below falls back the same way.
        if (TextUtils.isEmpty(econtractVersion)) {
            econtractVersion = jo.optString("version");
        }
        econtractMd5 = jo.optString("econtract_md5");
        econtractRemark = jo.optString("econtract_remark");
        if (TextUtils.isEmpty(econtractRemark)) {
            econtractRemark = jo.optString("remark");
        }
        econtractNo = jo.optString("econtract_no");
        econtractType = jo.optString("econtract_type");
        econtractId = jo.optString("econtract_id");
        // bizId defaults to "1" when biz_id is absent.
        bizId = jo.optString("biz_id", "1");
        // isSigned is true only when is_signed reads "1"; a missing key defaults to "0", and any
        // other value, such as "2", gives false.
        isSigned = "1".equals(jo.optString("is_signed", "0"));
    }

    public boolean isShowZyfa() {
        return showZyfa;
    }

    /**
     * Adds one extra or replaces it; a repeated key overwrites its earlier value.
     */
    public void putExtra(String key, String value) {
        if (extraInfo == null) {
            extraInfo = new ArrayMap<>();
        }
        extraInfo.put(key, value);
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setEconId(String id) {
        this.econtractId = id;
    }

    public void setEconMd5(String md5) {
        this.econtractMd5 = md5;
    }

    public void setEcontractName(String name) {
        this.econtractName = name;
    }

    public void setShowZyfa(boolean showZyfa) {
        this.showZyfa = showZyfa;
    }

    /**
     * Puts three entries into the caller's map, overwriting any values already there for those
     * keys; other fields, such as econtractNo, are not sent.
     */
    public void toUrlEncode(Map<String, String> map) {
        map.put("econtract_name", econtractName);
        map.put("econtract_id", econtractId);
        map.put("econtract_md5", econtractMd5);
    }

    /** The contract as a request names it: its number and name. */
    @Override
    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("econtract_no", econtractNo).put("econtract_name", econtractName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor exactly; each boolean goes as one byte, 1
     * for true and 0 for false.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(econtractId);
        dest.writeString(econtractRemark);
        dest.writeString(econtractMd5);
        dest.writeString(econtractName);
        dest.writeString(econtractVersion);
        dest.writeString(econtractType);
        dest.writeString(econtractNo);
        dest.writeByte(showZyfa ? (byte) 1 : (byte) 0);
        dest.writeByte(isSigned ? (byte) 1 : (byte) 0);
        dest.writeString(bizId);
        dest.writeString(econtractUrl);
        dest.writeString(detail);
    }

    /**
     * Reads the fields in writeToParcel's order, and any byte other than 0 becomes true; extraInfo
     * is not written, so it stays null here.
     */
    protected EContract(Parcel in) {
        econtractId = in.readString();
        econtractRemark = in.readString();
        econtractMd5 = in.readString();
        econtractName = in.readString();
        econtractVersion = in.readString();
        econtractType = in.readString();
        econtractNo = in.readString();
        showZyfa = in.readByte() != 0;
        isSigned = in.readByte() != 0;
        bizId = in.readString();
        econtractUrl = in.readString();
        detail = in.readString();
    }

    public static final Creator<EContract> CREATOR = new Creator<EContract>() {
        @Override
        public EContract createFromParcel(Parcel source) {
            return new EContract(source);
        }

        @Override
        public EContract[] newArray(int size) {
            return new EContract[size];
        }
    };
}
