/*
 * Serves certificate requests from the web page: installing a certificate for a user, generating a
 * PKCS#10 request, and signing data with a stored certificate. reqApp picks the handler by action,
 * and each handler replies through rspWeb with an object of the form {"param":{...}}, where flag 1
 * marks a failure.
 */
package com.evtanix.plat.kaihu.jsbridge.H5KhTask;

import com.evtanix.plat.kaihu.util.CertificateUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CertWebTask extends WebKhTask {
	private void installCert(JSONObject jObj) throws JSONException {
		JSONObject rspObj = new JSONObject();
		JSONObject p2 = new JSONObject();
		try {
			// p2 is attached before it is filled, so the flag put into it later still appears in
			// rspObj.
			rspObj.put("param", p2);
			JSONObject p1 = jObj.getJSONObject("param");
			String mobile = p1.getString("userId");
			String p7cert = p1.getString("p7cert");
			
			CertificateUtil.storeSignature(mActi, p7cert, mobile);
			
			p2.put("flag", 0);
			
		} catch (Exception ex) {
			// A missing userId or p7cert is reported as flag 1, like any storage failure.
			ex.printStackTrace();
			p2.put("flag", 1);
		}

		rspWeb(rspObj);
	}

	private void signCert(JSONObject jObj) throws JSONException {
		// A missing param, md5 or userId throws out of signCert with no reply sent.
		JSONObject p1 = jObj.getJSONObject("param");
		String dataorigin = p1.getString("md5");
		String mobile = p1.getString("userId");
		// isAttachedSign "1" selects an attached signature; any other value selects a detached
		// one.
		boolean isEncrypt = "1".equals(p1.optString("isAttachedSign"));
		
		JSONObject rspObj = new JSONObject();
		JSONObject p2 = new JSONObject();
		rspObj.put("param", p2);
		
		if(CertificateUtil.hasCertificate(mActi, mobile)) {
			try {
				String certSign = isEncrypt ?
						CertificateUtil.attachedSign(mActi, dataorigin, mobile):
							CertificateUtil.detachedSign(mActi, dataorigin, mobile);
				
				p2.put("certSign", certSign);
				p2.put("flag", 0);
				
			} catch (Exception e) {
				e.printStackTrace();
				p2.put("flag", 1);
			}
		} else  {
			// Flag 2 means no certificate is stored for this userId.
			p2.put("flag", 2);
		}
		
		rspWeb(rspObj);
	}
	
	private void createPkcs10(JSONObject jObj) {
		try {
			JSONObject rsp = new JSONObject();
			JSONObject val = new JSONObject();
			
			String userId = jObj.getJSONObject("param").getString("userId");
			String pkcs10 = CertificateUtil.generateCertificate(mActi, userId);
			// A successful reply carries only pkcs10, with no flag.
			val.put("pkcs10", pkcs10);
			rsp.put("param", val);
			
			rspWeb(rsp);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				JSONObject val = new JSONObject();
				val.put("flag", 1);
				JSONObject rsp = new JSONObject();
				rsp.put("param", val);
				rspWeb(rsp);
			} catch (JSONException je) {
				je.printStackTrace();
			}
		}
	}
	
	@Override
	public void reqApp() throws JSONException {
		super.reqApp();
		if ("certInstall".equals(action)) {
			installCert(jsonObj);
		} else if ("createPKCS10".equals(action)) {
			createPkcs10(jsonObj);
		} else if ("signCert".equals(action)) {
			signCert(jsonObj);
		}
	}

}
