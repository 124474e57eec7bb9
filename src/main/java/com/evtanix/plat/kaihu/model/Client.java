/*
 * Holds a client's id, identity number, name, branch, referrer and mobile details, read from JSON
 * by initizlize. It also implements Serializable, so all its String fields go into Java
 * serialization.
 */
package com.evtanix.plat.kaihu.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Client implements JsonSerializable, Serializable {

	private String auMobile;

	private String branchName;

	private String branchPhoneNo;

	private String clientId;

	private String clientName;

	private String idNo;

	private String referrerNo;

	public Client() {
	}

	public String getAuMobile() {
		return auMobile;
	}

	public String getBranchName() {
		return branchName;
	}

	public String getBranchPhoneNo() {
		return branchPhoneNo;
	}

	public String getClientId() {
		return clientId;
	}

	public String getClientName() {
		return clientName;
	}

	public String getIdNo() {
		return idNo;
	}

	public String getReferrerNo() {
		return referrerNo;
	}

	@Override
	public void initizlize(JSONObject jo) throws JSONException {
		// A null object leaves every field unchanged; missing keys become empty strings through
		// optString.
		if (jo != null) {
			clientId = jo.optString("client_id");
			idNo = jo.optString("id_no");
			clientName = jo.optString("client_name");
			branchName = jo.optString("branch_name");
			branchPhoneNo = jo.optString("branch_phone_no");
			// The referrer number comes from the my_referrer key, not from a key named after the
			// field.
			referrerNo = jo.optString("my_referrer");
			auMobile = jo.optString("au_mobile");
		}
	}

	@Override
	public JSONObject toJson() throws JSONException {
		return null;
	}
}
