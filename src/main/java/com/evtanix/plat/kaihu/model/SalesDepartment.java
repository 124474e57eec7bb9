/*
 * Holds one branch office's number, province, city, address, name and phone. initizlize fills
 * these from JSON and trims the address. The setters let a containing city overwrite city and
 * province after parsing. copyToOther and clone both produce copies that share the same six string
 * values. Fields stay null until initizlize runs with a non-null object; after that, missing keys
 * become empty strings.
 */
package com.evtanix.plat.kaihu.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SalesDepartment implements JsonSerializable, Cloneable {
    private String branchNo;
    private String branchProvince;
    private String branchAddress;
    private String branchCity;
    private String branchName;
    private String phoneNo;

    /**
     * Writes all six fields into an existing object, replacing its values; desDept must be
     * non-null.
     */
    public void copyToOther(SalesDepartment desDept){
        desDept.branchAddress = this.branchAddress;
        desDept.branchName = this.branchName;
        desDept.branchCity = this.branchCity;
        desDept.branchNo = this.branchNo;
        desDept.branchProvince = this.branchProvince;
        desDept.phoneNo = this.phoneNo;
    }

    public String getBranchAddress() {
        return branchAddress;
    }

    public String getBranchCity() {
        return branchCity;
    }

    public String getBranchName() {
        return branchName;
    }

    public String getBranchNo() {
        return branchNo;
    }

    public String getBranchProvince() {
        return branchProvince;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    @Override
    public void initizlize(JSONObject jData) throws JSONException {
        if(jData != null){
            branchNo = jData.optString("branch_no");
            branchCity = jData.optString("branch_city");
            // The address comes from the key "address", not a "branch_" key like the others.
            branchAddress = jData.optString("address");
            // optString never returns null here, so this check only skips trimming an empty
            // string.
            if(!TextUtils.isEmpty(branchAddress)){
                //去掉首尾空白字符
                branchAddress = branchAddress.trim();
            }
            branchProvince = jData.optString("branch_province");
            branchName = jData.optString("branch_name");
            // The phone number is read from the key "telphone".
            phoneNo = jData.optString("telphone");
        }
    }

    public void setBranchAddress(String branchAddress) {
        this.branchAddress = branchAddress;
    }

    public void setBranchCity(String branchCity) {
        this.branchCity = branchCity;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public void setBranchNo(String branchNo) {
        this.branchNo = branchNo;
    }

    public void setBranchProvince(String branchProvince) {
        this.branchProvince = branchProvince;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return null;
    }

    @Override
    public SalesDepartment clone() throws CloneNotSupportedException {
        return  (SalesDepartment)super.clone();
    }
}
