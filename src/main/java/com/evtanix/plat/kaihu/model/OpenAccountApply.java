/*
 * Holds one account-opening application record whose fields Gson fills from the snake_case keys
 * given in each SerializedName, exposing them only through getters.
 */
package com.evtanix.plat.kaihu.model;

import com.google.gson.annotations.SerializedName;

public class OpenAccountApply {

    @SerializedName("apply_day")
    private String applyDay; //开户申请时间

    @SerializedName("au_mobile")
    private String auMobile; //开户手机号

    @SerializedName("branch_no")
    private String branchNo; //审批营业部代码

    @SerializedName("branch_tip")
    private String branchTip; //审批营业部名称

    @SerializedName("kh_prize")
    private String khPrize; //是否开户送礼

    @SerializedName("success_day")
    private String successDay; //开户成功时间

    public String getApplyDay() {
        return applyDay;
    }

    public String getAuMobile() {
        return auMobile;
    }

    public String getBranchNo() {
        return branchNo;
    }

    public String getBranchTip() {
        return branchTip;
    }

    public String getSuccessDay() {
        return successDay;
    }

    /**
     * Returns true only when the raw kh_prize value is exactly the string "1"; null, "0", "true"
     * or any other value yields false.
     */
    public boolean isKhPrize(){
        return "1".equals(khPrize);
    }
}
