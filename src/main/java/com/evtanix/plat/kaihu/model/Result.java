/*
 * Represents one entry in a checklist of user-entered items, tagged by a TYPE. getShowName gives a
 * string-resource label for most types and falls back to name for the others. getShowValue shows
 * the account when isSucc holds and a status string when it does not; BRANCH is the exception and
 * shows the account directly. isSucc accepts status "1" or a non-empty account other than the text
 * "null", and for FUND it also requires ActivityHelper.isValidFundAccount.
 */
package com.evtanix.plat.kaihu.model;

import android.content.Context;
import android.text.TextUtils;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.util.ActivityHelper;
import com.evtanix.plat.kaihu.manager.ConfigManager;

/**
 * 交易密码、托管行、资金账号、营业部
 */
public class Result{

	private String status;
	private String code;
	private String name;
	private String account;
	private String thirdUr;
	
	/**
	 * A null type falls through to name in getShowName and skips every type-specific branch.
	 */
	private TYPE type;
		
	public String getAccount(){
		return this.account;
	}
	
	public String getCode(){
		return this.code;
	}
	
	public String getShowName(Context context){

		if(this.type == TYPE.FUND){
			return context.getString(R.string.fundnumber_input_title);
		}else if(this.type == TYPE.USER){
			return context.getString(R.string.username_id);
		}else if(this.type == TYPE.BANK){
			return context.getString(R.string.bank_name_title);
		}else if(this.type == TYPE.BRANCH){
			return context.getString(R.string.branch_name_title);
		}else if(this.type == TYPE.BIRTHDAY){
            return context.getString(R.string.birthday);
        }else if(this.type == TYPE.NATIONALITY){
            return context.getString(R.string.nationality);
        }else if(this.type == TYPE.ID_NO){
            return context.getString(R.string.id_no_string);
        }else if(this.type == TYPE.USERSEX){
            return context.getString(R.string.sex_string);
        }else if(this.type == TYPE.MOBILE_NO){
            return context.getString(R.string.mobile_no_string);
        }else if(this.type == TYPE.ADDR){
            return context.getString(R.string.contact_address);
        }else if(this.type == TYPE.RISK_LEVEL){
            return context.getString(R.string.risk_level);
        }else{
			return name;
		}
	}
	
	public String getShowValue(Context context){
		// BRANCH returns the stored account directly, even when it is null and whatever the
		// status.
		if(this.type == TYPE.BRANCH){
			return this.account;
		}else if(isSucc()){
			if(this.type == TYPE.BANK){
				// For BANK the account is overwritten with the bank name looked up by code, so
				// this getter changes state, and later isSucc calls see that name.
				this.account = ConfigManager.getInstance().getBankName(this.code);
			}
			// Null and the literal text "null" are both stored as "", so the view shows a blank.
			if(this.account == null || "null".equals(this.account)){
				this.account = "";
			}
			return this.account;
		}else{
			// Statuses "2" and "3" have their own strings; any other status, including null, falls
			// to result_ungoing.
			if("2".equals(this.status)){
				return context.getString(R.string.result_fail);
			}else if("3".equals(this.status)){
				return context.getString(R.string.result_ongoing);
			}else{
				return context.getString(R.string.result_ungoing);
			}
		}
		
	}
	
	public String getStatus(){
		return this.status;
	}
	
	public String getThirdUr(){
		return this.thirdUr;
	}
	
	public TYPE getType(){
		return this.type;
	}

	/**
	 * 清单中显示的托管行条目是否需要显示“任意券商搜索”这一步骤。
	 * @return true显示，否则不显示
	 */
	public boolean isShowWatchBoundWay(){
		return this.type == TYPE.BANK && !TextUtils.isEmpty(this.code) && ConfigManager.getInstance().needWatchBoundWay(this.code);
	}

	/**
	 * 用来实现Result需要特殊判断的逻辑
	 * @return 是否form输入成功
	 */
	public boolean isSucc(){
		// Outside FUND, status "1" alone is enough; for FUND, status "1" with an account that
		// fails isValidFundAccount still returns false.
		boolean isSucc = "1".equals(status)  || (!TextUtils.isEmpty(account) && !"null".equals(account));
		if(getType() == TYPE.FUND){
			isSucc = isSucc && ActivityHelper.isValidFundAccount(getAccount());
		}
		return isSucc;
	}
	
	public void setAccount(String account) {
		// Null, empty or whitespace-only input is ignored and the previous account is kept; any
		// other value is stored untrimmed.
		if(account == null || account.trim().length() == 0){
			return;
		}
		this.account = account;
	}
	
	public void setCode(String code) {
		this.code = code;
	}
	
	public void setName(String name){
		this.name = name;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}
	
	public void setThirdUr(String thirdUr) {
		this.thirdUr = thirdUr;
	}
	
	public void setType(TYPE type) {
		this.type = type;
	}

    public enum TYPE{
        FUND,
        BANK,
        OFSTOCK,
        STOCK,
        USER,
        BRANCH,
        RISK_LEVEL,
        ID_NO,
        BIRTHDAY,
        NATIONALITY,
        USERSEX,
        MOBILE_NO,
        ADDR

    }
}
