/*
 * Holds an agreement's title and content text read from JSON by initizlize; a null object leaves
 * both null, and absent keys give empty strings.
 */
package com.evtanix.plat.kaihu.model;

import org.json.JSONException;
import org.json.JSONObject;

public class DigitalAgreement implements JsonSerializable {

	public DigitalAgreement() {

	}

	public String getContent() {
		return content;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public void initizlize(JSONObject jo) throws JSONException {
		if (jo != null) {
            title = jo.optString("title");
            content = jo.optString("content");
        }
	}

	@Override
	public JSONObject toJson() throws JSONException {
		return null;
	}

	private String title;

	private String content;
}
