/*
 * Routes task error payloads to the user. The five-argument handleError sends strings that start
 * with "dialog" and contain "&" to handleDialogError, passing only the text after the first "&";
 * any other payload goes to the superclass. The three-argument handleError shows string payloads
 * as a toast. handleMessage ignores every message.
 */
package app.download.task;

import android.content.Context;
import android.os.Looper;

import com.evtanix.plat.kaihu.util.ToastUtil;

public class ErrorDisplayHandler extends MessageHandler{
	public static final String TOAST = "toast";
	public static final String DIALOG = "dialog";
	/**
	 * May be null, in which case the three-argument handleError shows nothing.
	 */
	private Context mCon;

	public ErrorDisplayHandler(Context con, Looper looper) {
		super(looper);
		mCon = con;
	}
	
	@Override
	public boolean handleError(int what, int taskId, int requestId, int subType,
			Object obj) {
		String content = obj.toString();
		int index = content.indexOf("&");
		// Both tests must pass, and the "&" may sit anywhere after the prefix. For example,
		// "dialog&No network" gives index 6 and content "No network", while "dialog" with no "&"
		// falls through to the superclass.
		if(index!= -1 && content.startsWith(DIALOG)){
			//DIALOG
			content = content.substring(index+1);
			handleDialogError(what, taskId, requestId, subType, content);
		}else {
			return super.handleError(what, taskId, requestId, subType, obj);
		}
		// True marks the error as handled only on the dialog path; otherwise the superclass result
		// is returned.
		return true;
	}
	
	public ErrorDisplayHandler(Context con){
		mCon = con;
	}
	
	@Override
	public void handleMessage(int what, int taskId, Object obj) {
	}

	/**
	 * Does nothing without a context or with a non-string obj. A "toast" or "dialog" prefix is
	 * cut up to the first "&" before the toast is shown.
	 */
	@Override
	public void handleError(int what, int taskId, Object obj) {
		if(mCon==null || obj==null || !(obj instanceof String)){
			return;
		}
		String content = obj.toString();
		int index = content.indexOf("&");
		if(index!= -1 && (content.startsWith(TOAST)||content.startsWith(DIALOG))){
			content = content.substring(index+1);
		}
		ToastUtil.showText(mCon, content);
	}

	public void handleDialogError(int what, int taskId, int requestId, int subType,
			String content) {
		
	}

	public void onClickDialogOkBtn(int what, int taskId, int requestId,
			int subType, String content) {
	}

}
