/*
 * Process-wide cache of XmlKeyboard instances keyed by keyboard type, each built on first request
 * from the application context. createKeyboard maps types to XML layouts. Type 6 reuses the letter
 * layout with letter keys turned into upper case by decorateKeys.
 */
package com.evtanix.plat.kaihu.util.keyboard;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.util.SparseArray;

import com.evtanix.plat.kaihu.KaihuApp;
import com.evtanix.plat.kaihu.R;

import java.util.List;

public class KeyboardManager {

    public static KeyboardManager instance = new KeyboardManager();
    /**
     * a map to cache keyboards created, key is the keyboard type
     */
    public SparseArray<XmlKeyboard> keyboards = new SparseArray<XmlKeyboard>();

    /**
     * Any type not listed gets the number layout, cached under its own key, e.g. types 3 and 4 get
     * separate instances of the same layout.
     */
    public XmlKeyboard getKeyboard(int type) {
        XmlKeyboard keyboard = keyboards.get(type);
        if (keyboard == null) {
            keyboard = createKeyboard(KaihuApp.getAppContext(), type);
            keyboards.put(type, keyboard);
        }
        return keyboard;
    }

    private XmlKeyboard createKeyboard(Context context, int type) {
        XmlKeyboard keyboard;
        if (type == 2) {
            keyboard = new XmlKeyboard(context, R.xml.kaihu_symbols_for_date);
        } else if (type == 1) {
            keyboard = new XmlKeyboard(context, R.xml.kaihu_symbols_for_idcard);
        } else if (type == 5) {
            keyboard = new XmlKeyboard(context, R.xml.kaihu_symbols_for_letter_with_num);
        } else if (type == 6) {
            // upper-case letter keyboard
            keyboard = new XmlKeyboard(context, R.xml.kaihu_symbols_for_letter_with_num);
            decorateKeys(context, keyboard);
        } else if (type == 7) {
            keyboard = new XmlKeyboard(context, R.xml.kaihu_symbols_for_num_dot);
        } else {
            keyboard = new XmlKeyboard(context, R.xml.kaihu_symbols_for_num);
        }
        return keyboard;
    }


    /**
     * Upper-cases each letter key's label and lowers its first code by 32, e.g. 'a' (97) becomes
     * 'A' (65). It also swaps in the pressed shift icon so shift shows as active.
     */
    private void decorateKeys(Context context, Keyboard keyboard) {
        List<Keyboard.Key> keys = keyboard.getKeys();
        for (Keyboard.Key key : keys) {
            if (key.label != null && isLetter(key.label.toString())) {
                key.label = key.label.toString().toUpperCase();
                key.codes[0] = key.codes[0] - 32;
            }
            if (key.codes[0] == Keyboard.KEYCODE_SHIFT) {
                key.icon = context.getResources().getDrawable(R.drawable.kaihu_keyboard_shift_pre);
            }
        }
    }

    private boolean isLetter(String str) {
        String wordStr = "abcdefghijklmnopqrstuvwxyz";
        // A substring test, so any run of consecutive letters such as "de" also counts.
        return wordStr.contains(str.toLowerCase());
    }

    public static KeyboardManager getInstance() {
        return instance;
    }
}
