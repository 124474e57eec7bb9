/*
 * Holds a person's identity-card and account-opening details as strings, filled piecewise from
 * several JSON fragments and carried between Android components as a Parcelable. setPosInfo and
 * setNegInfo copy only the keys that are present and non-null, so fields already set survive
 * partial replies. setOtherInfo overwrites its eight fields every time. setNegInfo also normalises
 * both validity dates. writeToParcel and the Parcel constructor must list the twenty fields in the
 * same order.
 */
package com.evtanix.plat.kaihu.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evtanix.plat.kaihu.util.DateValidator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 身份证
 */
public class IDCard implements JsonSerializable, Parcelable {
    private static final long serialVersionUID = -7673851310822037231L;
    /**
     * Android looks up this static field by name to rebuild instances; each call goes through the
     * protected Parcel constructor.
     */
    public static final Creator<IDCard> CREATOR = new Creator<IDCard>() {

        @Override
        public IDCard createFromParcel(Parcel source) {
            return new IDCard(source);
        }

        @Override
        public IDCard[] newArray(int size) {
            return new IDCard[size];
        }
    };
    private String birthday;
    private String postCode;
    private String nationId;
    private String clientGender;
    private String clientName;
    private String idAddress;
    private String idNo;
    private String issuedDepart;
    private String idBegindate;
    private String idEnddate;
    private String degreeCode;
    private String professionCode;
    private String tradeCode;
    private String professionOther;
    private String yearRevenue;
    private String valueHouse;
    private String referrerNo;
    private String contactAddr;
    private String fare;
    private String nationCode;

    public IDCard() {
        super();
    }

    /**
     * Takes the second-to-last character and tests whether it is odd. For example, "...1234" gives
     * '3', which returns true, and "...1244" gives '4', which returns false. A non-digit in that
     * position makes Integer.valueOf throw NumberFormatException. Null or strings shorter than two
     * characters return false.
     */
    public static boolean isMale(String userIdnumber) {
        if (userIdnumber != null && userIdnumber.length() >= 2) {
            int genderNumber = Integer.valueOf(String.valueOf(userIdnumber.charAt(userIdnumber.length() - 2))).intValue();
            return genderNumber % 2 == 1;
        }
        return false;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getClientGender() {
        return clientGender;
    }

    public String getClientName() {
        return clientName;
    }

    public String getContactAddr() {
        return contactAddr;
    }

    public String getDegreeCode() {
        return degreeCode;
    }

    public String getFare() {
        return fare;
    }

    public String getIdAddress() {
        return idAddress;
    }

    public String getIdBegindate() {
        return idBegindate;
    }

    public String getIdEnddate() {
        return idEnddate;
    }

    public String getIdNo() {
        return idNo;
    }

    public String getIssuedDepart() {
        return issuedDepart;
    }

    public String getNationCode() {
        return nationCode;
    }

    public String getNationId() {
        return nationId;
    }

    public String getProfessionCode() {
        return professionCode;
    }

    public String getProfessionOther() {
        return professionOther;
    }

    /**
     * Joins the two dates with a spaced separator, e.g. "20200101  --  长期". A null field appears
     * as the text "null".
     */
    public String getStartEndTime() {
        return idBegindate + "  --  " + idEnddate;
    }

    public String getTradeCode() {
        return tradeCode;
    }

    public String getValueHouse() {
        return valueHouse;
    }

    public String getYearRevenue() {
        return yearRevenue;
    }

    /**
     * Maps both a real null and the literal string "null" to "", so callers can display the result
     * directly.
     */
    public String getZipcode() {
        if (postCode == null || "null".equals(postCode)) {
            return "";
        }
        return postCode;
    }

    /**
     * Passes as soon as an id number is stored, whatever its content.
     */
    public boolean judgeOcrPassed() {
        return !TextUtils.isEmpty(idNo);
    }

    @Override
    public void initizlize(JSONObject json) throws JSONException {
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setClientGender(String clientGender) {
        this.clientGender = clientGender;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public void setContactAddr(String contactAddr) {
        this.contactAddr = contactAddr;
    }

    public void setDegreeCode(String degreeCode) {
        this.degreeCode = degreeCode;
    }

    public void setFare(String fare) {
        this.fare = fare;
    }

    public void setIdAddress(String idAddress) {
        this.idAddress = idAddress;
    }

    public void setIdBegindate(String idBegindate) {
        this.idBegindate = idBegindate;
    }

    public void setIdEnddate(String idEnddate) {
        this.idEnddate = idEnddate;
    }

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }

    public void setIssuedDepart(String issuedDepart) {
        this.issuedDepart = issuedDepart;
    }

    public void setNationCode(String nationCode) {
        this.nationCode = nationCode;
    }

    public void setNationId(String nationId) {
        this.nationId = nationId;
    }

    /**
     * JSONObject.isNull is true for missing keys and JSON null, so such keys keep the current
     * value. Each date is trimmed and validated whether or not its key was present, so a
     * previously set value is re-checked too.
     */
    public void setNegInfo(JSONObject json) {
        if (json != null) {
            if (!json.isNull("issued_depart")) {
                this.issuedDepart = json.optString("issued_depart");
            }
            if (!json.isNull("id_begindate")) {
                // Strips hyphens, so "2020-01-15" becomes "20200115".
                this.idBegindate = json.optString("id_begindate").replace("-", "");
            }
            // Keeps only the first eight characters; "20200115120000" becomes "20200115".
            if (this.idBegindate != null && this.idBegindate.length() > 8) {
                this.idBegindate = this.idBegindate.substring(0, 8);
            }
            // A non-empty begin date that DateValidator rejects is blanked rather than kept.
            if (!TextUtils.isEmpty(this.idBegindate) && !DateValidator.isValidDate(this.idBegindate)) {
                this.idBegindate = "";
            }
            if (!json.isNull("id_enddate")) {
                this.idEnddate = json.optString("id_enddate").replace("-", "");
            }
            if (this.idEnddate != null && this.idEnddate.length() > 8) {
                this.idEnddate = this.idEnddate.substring(0, 8);
            }
            if (!TextUtils.isEmpty(this.idEnddate)) {
                // Any end date beginning with "3000", such as "30001231", is replaced by the text
                // "长期". An existing "长期" is kept as is, and any other invalid value is blanked.
                if (this.idEnddate.startsWith("3000")) {
                    this.idEnddate = "长期";
                } else if (!"长期".equals(this.idEnddate) && !DateValidator.isValidDate(this.idEnddate)) {
                    this.idEnddate = "";
                }
            }
        }
    }

    /**
     * Unlike setPosInfo, every key is written unconditionally, so a missing key sets its field to
     * "". referrerNo and nationCode are not touched here.
     */
    public void setOtherInfo(JSONObject json) {
        if (json != null) {
            degreeCode = json.optString("degree_code");
            professionCode = json.optString("profession_code");
            tradeCode = json.optString("industry_code");
            professionOther = json.optString("professionOther");
            yearRevenue = json.optString("year_revenue");
            valueHouse = json.optString("valueHouse");
            contactAddr = json.optString("address");
            fare = json.optString("fare");
        }
    }

    /**
     * Only present, non-null keys are copied, so several partial replies can be merged into one
     * object.
     */
    public void setPosInfo(JSONObject json) {
        if (json != null) {
            if (!json.isNull("birthday")) {
                birthday = json.optString("birthday");
            }
            if (!json.isNull("zipcode")) {
                postCode = json.optString("zipcode");
            }
            if (!json.isNull("nation_id")) {
                nationId = json.optString("nation_id");
            }
            if (!json.isNull("client_gender")) {
                clientGender = json.optString("client_gender");
            }
            if (!json.isNull("client_name")) {
                clientName = json.optString("client_name");
            }
            if (!json.isNull("id_address")) {
                idAddress = json.optString("id_address");
            }
            if (!json.isNull("id_no")) {
                idNo = json.optString("id_no");
            }
        }
    }

    public void setPostCode(String pcCode) {
        postCode = pcCode;
    }

    public void setProfessionCode(String professionCode) {
        this.professionCode = professionCode;
    }

    public void setProfessionOther(String professionOther) {
        this.professionOther = professionOther;
    }

    public void setReferrerNo(String referrerNo) {
        this.referrerNo = referrerNo;
    }

    public void setTradeCode(String tradeCode) {
        this.tradeCode = tradeCode;
    }

    public void setValueHouse(String valueHouse) {
        this.valueHouse = valueHouse;
    }

    public void setYearRevenue(String yearRevenue) {
        this.yearRevenue = yearRevenue;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return null;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order defines the wire format, and IDCard(Parcel) reads it back positionally.
     * Adding, removing or reordering a field here requires the same change there, or every later
     * field shifts.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.birthday);
        dest.writeString(this.postCode);
        dest.writeString(this.nationId);
        dest.writeString(this.clientGender);
        dest.writeString(this.clientName);
        dest.writeString(this.idAddress);
        dest.writeString(this.idNo);
        dest.writeString(this.issuedDepart);
        dest.writeString(this.idBegindate);
        dest.writeString(this.idEnddate);
        dest.writeString(this.degreeCode);
        dest.writeString(this.professionCode);
        dest.writeString(this.tradeCode);
        dest.writeString(this.professionOther);
        dest.writeString(this.yearRevenue);
        dest.writeString(this.valueHouse);
        dest.writeString(this.referrerNo);
        dest.writeString(this.contactAddr);
        dest.writeString(this.fare);
        dest.writeString(this.nationCode);
    }

    /**
     * Reads in exactly the order writeToParcel writes.
     */
    protected IDCard(Parcel in) {
        this.birthday = in.readString();
        this.postCode = in.readString();
        this.nationId = in.readString();
        this.clientGender = in.readString();
        this.clientName = in.readString();
        this.idAddress = in.readString();
        this.idNo = in.readString();
        this.issuedDepart = in.readString();
        this.idBegindate = in.readString();
        this.idEnddate = in.readString();
        this.degreeCode = in.readString();
        this.professionCode = in.readString();
        this.tradeCode = in.readString();
        this.professionOther = in.readString();
        this.yearRevenue = in.readString();
        this.valueHouse = in.readString();
        this.referrerNo = in.readString();
        this.contactAddr = in.readString();
        this.fare = in.readString();
        this.nationCode = in.readString();
    }
}
