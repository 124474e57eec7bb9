package cn.com.ralvilix.chinastockopenaccount;

import android.content.Context;

/**
 * Messages the host app leaves for the page, kept in the "ralvilix_message" preferences under the
 * key the page asks for; a key the host left nothing under gives "".
 */
public class DataProvider {

    public String getMessage(Context context, String[] keys) {
        return context.getSharedPreferences("ralvilix_message", Context.MODE_PRIVATE).getString(keys[0], "");
    }
}
