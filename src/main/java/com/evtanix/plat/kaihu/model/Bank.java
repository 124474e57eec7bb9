/*
 * Describes a bank for account binding, filled from JSON by initizlize. Its predicates come from
 * two codes: bankFlag decides the password, account and two-step needs, and pinyin picks out banks
 * with special handling. compareTo ranks banks by an order computed from recommend, so sorting a
 * list puts banks with recommend "1" first.
 */
package com.evtanix.plat.kaihu.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Bank implements JsonSerializable, Comparable<Bank> {

	/**
	 * Sort ranks used by compareTo; a lower value sorts earlier.
	 */
	private static final int ORDER_FIR = 0;

	private static final int ORDER_SEC = ORDER_FIR + 1;

	private static final int ORDER_THR = ORDER_SEC + 1;

	private static final int ORDER_FOU = ORDER_THR + 1;

	private String bankName;

	private String branchNo;

	private String econtractId;

	private String bankNo;

	private String recommend;

	private String pinyin;

	private int bankFlag;

	private int funFlag;

	private boolean isSupportMultiQs;

	private String boundWay;// 绑定的方式

	private String localName;

	private String logoSmallUrl;

	private String logoLargeUrl;

	private int order;

	private boolean isMultiEcontract; // 是否多份协议

	public Bank() {
	}

	public String getBankName() {
		return bankName;
	}

	public String getBankNo() {
		return bankNo;
	}

	public String getBoundWay() {
		return boundWay;
	}

	public String getBranchNo() {
		return branchNo;
	}


	public String getEcontractId() {
		return econtractId;
	}

	public int getFunFlag() {
		return funFlag;
	}

	public String getLocalBankName() {
		return localName;
	}

	public String getLogoLargeUrl() {
		return logoLargeUrl;
	}

	public String getLogoSmallUrl() {
		return logoSmallUrl;
	}

	public String getPinyin() {
		return pinyin;
	}

	public String getRecommend() {
		return recommend;
	}

	@Override
	public void initizlize(JSONObject jo) throws JSONException {
		if (jo != null) {
			branchNo = jo.optString("branch_no");
			econtractId = jo.optString("econtract_id");
			bankName = jo.optString("bank_name");
			bankNo = jo.optString("bank_no");
			funFlag = jo.optInt("fun_flag");
			bankFlag = jo.optInt("bank_flag");
			// A bank_flag of 0, or a missing one, falls back to fun_flag, so the flag predicates
			// below then read fun_flag.
			if (bankFlag == 0) {
				bankFlag = funFlag;
			}
			pinyin = jo.optString("pinyin");
			isSupportMultiQs = "1".equals(jo.optString("is_support_multi_qs"));
			recommend = jo.optString("recommend");
			boundWay = jo.optString("boundWay");
			localName = jo.optString("bank_local_name");
			logoSmallUrl = jo.optString("bank_logo_small");
			logoLargeUrl = jo.optString("bank_logo_large");
			isMultiEcontract = "1".equals(jo.optString("multi_econtract"));
			// recommend maps to a rank: "1" gives 0, "0" gives 1 and "2" gives 2. Anything else,
			// including the empty string from a missing key, gives 3.
			if ("1".equals(recommend)) {
				order = ORDER_FIR;
			}
			else if ("0".equals(recommend)) {
				order = ORDER_SEC;
			}
			else if ("2".equals(recommend)) {
				order = ORDER_THR;
			}
			else {
				order = ORDER_FOU;
			}
		}

	}

	/**
	 * Taken with the flag checks below: 21 is two-step and needs an account, 22 is two-step only,
	 * 11 needs an account and a password, and 12 needs an account only.
	 */
	public boolean isDobuleSteps() {
		return 21 == bankFlag || 22 == bankFlag;
	}

	public boolean isGongshang() {
		return "gongshang".equals(pinyin);
	}

	public boolean isJiangsu() {
		return "jiangsu".equals(pinyin);
	}

	public boolean isJianshe() {
		return "jianshe".equals(pinyin);
	}

	public boolean isJiaotong() {
		return "jiaotong".equals(pinyin);
	}

	public boolean isMultiEcon() {
		return isMultiEcontract;
	}

	public boolean isNeedAccount() {
		return 11 == bankFlag || 12 == bankFlag || 21 == bankFlag;
	}

	public boolean isNeedBankCheckPwd() {
		return "minsheng".equals(pinyin);
	}

	public boolean isNeedPhoneBankPwd() {
		return "zhongguo".equals(pinyin);
	}

	public boolean isNeedPwd() {
		return 11 == bankFlag;
	}

	public boolean isSupportMultiQs() {
		return isSupportMultiQs;
	}

	/**
	 * Equal ranks return 0, so a stable sort such as Collections.sort keeps the input order among
	 * banks with the same rank.
	 */
	@Override
	public int compareTo(Bank b) {
		int result = 0;
		if (this.order > b.order) {
			result = 1;
		}
		else if (this.order < b.order) {
			result = -1;
		}
		return result;
	}

	@Override
	public JSONObject toJson() throws JSONException {
		return null;
	}
}
