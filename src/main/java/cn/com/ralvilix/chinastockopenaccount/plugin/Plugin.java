/*
 * Base class for objects exposed to a WebView page as JavaScript interfaces. callBackPluginJs
 * builds a snippet that calls a page function only if it is defined, and onCallback posts that
 * snippet to PluginHandler, which evaluates it in the WebView on the handler's thread. The handler
 * holds its plugin weakly, so a collected plugin's pending callbacks are dropped.
 * startActivityForResult hands off to a PluginLauncher context, which later routes the result back
 * to onActivityResult; onClean and onActivityResult are empty hooks for subclasses.
 */
package cn.com.ralvilix.chinastockopenaccount.plugin;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

@Keep
public class Plugin {
    public static final String SCRIPT_HEADER = "javascript:";
    public final Handler mHandler;
    public Context mContext;
    public WebView mWebView;

    public interface PluginLauncher {
        void startPluginActivity(Intent intent, int requestCode, Plugin plugin);
    }

    public Plugin(Context context, WebView webView) {
        // The handler binds to the looper of the constructing thread; plugins built in the
        // activity's onCreate therefore post to the main thread, where the WebView must be used.
        this.mHandler = new PluginHandler(this);
        this.mContext = context;
        this.mWebView = webView;
    }

    public void callBackPluginJs(String methodName, String jsonData) {
        // methodName is inserted as code, not escaped, so it must be a plain identifier; for
        // uexImageonPickerClosed with "" the result is
        // javascript:if(uexImageonPickerClosed){uexImageonPickerClosed('0','0','');}.
        String js = SCRIPT_HEADER + "if(" + methodName + "){"
                + methodName + "('0','0','"
                + escapeJs(jsonData) + "');}";
        onCallback(js);
    }

    /**
     * The value for a single-quoted JS string: backslashes, quotes and line breaks escaped, and
     * null as "null".
     */
    protected static String escapeJs(String value) {
        // Backslashes are doubled first so the ones added for quotes are not doubled again: a'b
        // becomes a\'b.
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    public WebView getWebView() {
        return this.mWebView;
    }

    public void onCallback(String jsCode) {
        // Posting through the handler lets this be called from any thread, including the one
        // JavaScript interface calls arrive on.
        this.mHandler.obtainMessage(0, jsCode).sendToTarget();
    }

    public void onClean() {
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        try {
            // With any other context nothing is launched; exceptions from the launch are printed
            // and swallowed.
            if (this.mContext instanceof PluginLauncher) {
                ((PluginLauncher)this.mContext).startPluginActivity(intent, requestCode, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static class PluginHandler extends Handler {
        public final WeakReference<Plugin> pluginRef;

        public PluginHandler(Plugin plugin) {
            this.pluginRef = new WeakReference<>(plugin);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // A collected plugin means the message is dropped silently.
            if (pluginRef.get() != null) {
                String js = (String)msg.obj;
                pluginRef.get().getWebView().evaluateJavascript(js, null);
            }
        }
    }

}
