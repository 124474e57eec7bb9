/*
 * Gathers the sh and sz stock numbers from JSON, plus a chuangye flag and contact details set by
 * the caller, and copies them into a request parameter map through toMap.
 */
package com.evtanix.plat.kaihu.model;

import android.text.TextUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DWStockAccount implements JsonSerializable {

	private String openChuangye;

	private String shStockNo;

	private String szStockNo;

	private String contactPerson;

	private String contactTel;

	/**
	 * With these defaults the flag is "0" and both contacts are empty, so toMap sends chuangye=0
	 * unless setOpenChuangye(true) is called.
	 */
	public DWStockAccount() {
		super();

		openChuangye = "0";
		contactPerson = "";
		contactTel = "";
	}

	@Override
	public void initizlize(JSONObject jo) throws JSONException {
		shStockNo = jo.optString("sh_stockno");
		szStockNo = jo.optString("sz_stockno");
	}

	public void setContactPerson(String cPerson) {
		this.contactPerson = cPerson;
	}

	public void setContactTel(String cTel) {
		this.contactTel = cTel;
	}

	public void setOpenChuangye(boolean flag) {
		if (flag)
			openChuangye = "1";
		else
			openChuangye = "0";
	}

	public void toMap(Map<String, String> mSubmit) {
		mSubmit.put("sh_stockno", shStockNo);
		mSubmit.put("sz_stockno", szStockNo);
		mSubmit.put("chuangye", openChuangye);
		// Contact fields are added only when the flag is "1" and the value is non-empty; the sh
		// and sz numbers are put even when they were never read.
		if ("1".equals(openChuangye)) {
			if (!TextUtils.isEmpty(contactPerson))
				mSubmit.put("contact_person", contactPerson);

			if (!TextUtils.isEmpty(contactTel))
				mSubmit.put("contact_tel", contactTel);
		}
	}

	@Override
	public JSONObject toJson() throws JSONException {
		return null;
	}
}
