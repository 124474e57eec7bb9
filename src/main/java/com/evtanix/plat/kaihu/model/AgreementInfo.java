package com.evtanix.plat.kaihu.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An agreement (DigitalAgreement: title, content) with the address it is read at.
 */
public class AgreementInfo extends DigitalAgreement {
    private String url;

    @Override
    public void initizlize(JSONObject jo) throws JSONException {
        super.initizlize(jo);
        if (jo != null) {
            url = jo.optString("url");
        }
    }

    public String getUrl() {
        return url;
    }
}
