/*
 * Turns task error payloads into user feedback. A string such as "dialog&text" goes to showDialog
 * with the part after the first "&", and the three-argument handleError shows any string as a
 * toast, first dropping a "toast" or "dialog" prefix up to the first "&".
 */
package app.net.task;

import app.download.task.MessageHandler;

import android.content.Context;

import com.evtanix.plat.kaihu.util.ToastUtil;

/**
 * 错误处理类,响应Task中发送的错误消息
 */
public  class ErrorDisplayHandler extends ResponseHandler {

    private Context context;
    
    public ErrorDisplayHandler(Context context){
        this.context = context;
    }

    @Override
    public boolean handleError(int errType, int taskId, int taskType, int subType, Object obj) {
        String text = obj.toString();
        int pos = text.indexOf("&");
        if (pos != -1 && text.startsWith("dialog")) {
            showDialog(errType, taskId, taskType, subType, text.substring(pos + 1));
            return true;
        }
       return super.handleError(errType, taskId, taskType, subType, obj);
    }

    @Override
    public void handleError(int errType, int taskId, Object obj) {
        if (context != null) {
            if (obj != null && obj instanceof String) {
                String text = obj.toString();
                int pos = text.indexOf("&");
                // Example: "toast&Saved" becomes "Saved", while a plain "Saved" without a marker
                // is shown unchanged.
                if (pos != -1 && (text.startsWith("toast") || text.startsWith("dialog"))) {
                    text = text.substring(pos + 1);
                }
                ToastUtil.showText(context, text);
            }
        }
    }

    /**
     * Empty here; because it is public and non-final, a subclass can override it to show the text.
     */
    public void showDialog(int what, int taskId, int taskType, int subType, String errInfo) {
        
    }

    @Override
    public void handleMessage(int what, int taskId, Object obj) {
        
    }

}
