/*
 * Process-wide cache that builds each keyboard type's XmlKeyboard from XML with the application
 * context on first request, then returns the same object to every later caller. The upper-case
 * type reuses the qwerty layout, with letter labels and codes converted to capitals and the shift
 * key's icon replaced. Types without their own case, including TYPE_FOR_NUM and
 * TYPE_FOR_NUM_WITH_TITLE, fall back to the qwerty_symbol layout.
 */
package com.evtanix.plat.kaihu.sdk.keyboard;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.util.SparseArray;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.sdk.KaihuNewApp;

import java.util.List;

/**
 * 键盘的缓存类。在{@link BaseKeyboard}中使用
 *
 */
public class KeyboardCache {

    public static KeyboardCache instance = new KeyboardCache();

    public static KeyboardCache getInstance() {
        return instance;
    }

    /**
     * Keyed by keyboard type; entries are never removed.
     */
    public SparseArray<XmlKeyboard> keyboards = new SparseArray<>();

    /**
     * Builds the layout on the first request for a type and stores it, so later requests share one
     * object.
     */
    public XmlKeyboard getKeyboard(int type) {
        XmlKeyboard keyboard = keyboards.get(type);
        if (keyboard == null) {
            keyboard = createKeyboard(KaihuNewApp.getAppContext(), type);
            keyboards.put(type, keyboard);
        }
        return keyboard;
    }

    private XmlKeyboard createKeyboard(Context context, int type) {
        if (type == BaseKeyboard.TYPE_FOR_DATE) {
            return new XmlKeyboard(context, 2131755017);
        } else if (type == BaseKeyboard.TYPE_FOR_IDCARD) {
            return new XmlKeyboard(context, R.xml.qwerty_idcard_symbol);
        } else if (type == BaseKeyboard.TYPE_FOR_LOWER_CASE) {
            return new XmlKeyboard(context, R.xml.qwerty);
        } else if (type == BaseKeyboard.TYPE_FOR_UPPER_CASE) {
            XmlKeyboard keyboard = new XmlKeyboard(context, R.xml.qwerty);
            adjustKeys(context, keyboard);
            return keyboard;
        } else if (type == BaseKeyboard.TYPE_FOR_NUM_DOT) {
            return new XmlKeyboard(context, R.xml.number_dot);
        } else {
            return new XmlKeyboard(context, R.xml.qwerty_symbol);
        }
    }

    /**
     * 全键盘的byte大小写转换，修改key的code和icon
     */
    private void adjustKeys(Context context, Keyboard keyboard) {
        // Changes the cached Keyboard in place, so every user of the upper-case layout sees
        // capitals.
        List<Keyboard.Key> keys = keyboard.getKeys();
        for (Keyboard.Key key : keys) {
            // 仅仅针对byte小写键盘
            if (key.label != null && isLetter(key.label.toString())) {
                key.label = key.label.toString().toUpperCase();
                // Subtracting 32 turns a lowercase ASCII code into its capital. For example, 97
                // ('a') becomes 65 ('A'), so the inserted character matches the shown label.
                key.codes[0] = key.codes[0] - 32;
            }
            // 上档键更换图标
            if (key.codes[0] == -1) {
                key.icon = context.getResources().getDrawable(R.drawable.keyboard_long_shift);
            }
        }
    }


    /**
     * True when the lowercased label occurs anywhere in the a–z string, such as "q" or "st".
     */
    private boolean isLetter(String str) {
        String wordStr = "abcdefghijklmnopqrstuvwxyz";
        return wordStr.contains(str.toLowerCase());
    }

}
