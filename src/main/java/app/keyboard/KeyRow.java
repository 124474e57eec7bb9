/*
 * A LinearLayout subclass that adds nothing beyond the plain constructor.
 */
package app.keyboard;

import android.content.Context;
import android.widget.LinearLayout;

public class KeyRow extends LinearLayout {
    public KeyRow(Context context) {
        super(context);
    }
}
