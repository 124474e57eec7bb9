/*
 * Builds custom keyboards lazily by integer type and keeps each one in a SparseArray, so later
 * requests for the same type get the same object. Each keyboard is created with the application
 * context from KaihuApp on its first request. Types 1, 2, 5, 6 and 7 pick specific layouts, and
 * any other type falls back to a default layout. Type 6 loads the same layout resource as type 5
 * as a separate object, then switches its letter keys to upper case.
 */
package com.evtanix.plat.kaihu.keyboard;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.util.SparseArray;

import com.evtanix.plat.kaihu.KaihuApp;

import java.util.List;

public class KeyboardCache {
    public SparseArray<CustomKeyboard> keyboards;

    public static KeyboardCache instance = new KeyboardCache();

    public KeyboardCache() {
        keyboards = new SparseArray<>();
    }

    public static KeyboardCache getInstance(){
        return instance;
    }

    public CustomKeyboard getKeyboard(int KeyboardType){
        CustomKeyboard keyboard = keyboards.get(KeyboardType);
        if(keyboard==null){
            keyboard = createKeyboard(KaihuApp.getContext(), KeyboardType);
            keyboards.put(KeyboardType,keyboard);
        }
        return keyboard;
    }



    private CustomKeyboard createKeyboard(Context context, int type) {
        if(type == 2) {
            return new CustomKeyboard(context, 2131689476);
        }else if(type == 1){
            return new CustomKeyboard(context, 2131689477);
        } else if(type == 5){
            return new CustomKeyboard(context, 2131689478);
        } else if(type == 6){
            // same layout as type 5, with letters switched to upper case
            CustomKeyboard keyboard =  new CustomKeyboard(context, 2131689478);
            adjustKeys(context,keyboard);
            return keyboard;
        } else if(type == 7){
            return new CustomKeyboard(context, 2131689480);
        }
        return new CustomKeyboard(context, 2131689479);
    }

    private void adjustKeys(Context context,Keyboard keyboard) {
        List<Keyboard.Key> keys = keyboard.getKeys();

        for (Keyboard.Key key : keys) {
            if (key.label != null && isLetter(key.label.toString())) {
                key.label = key.label.toString().toUpperCase();
                // Subtracting 32 turns an ASCII lower-case code into its upper-case one, for
                // example 'a' 97 becomes 'A' 65.
                key.codes[0] = key.codes[0]-32;
            }

            // This check runs on every key, letter or not, so the shift key's icon is replaced
            // wherever it sits.
            if (key.codes[0] == Keyboard.KEYCODE_SHIFT) {
                key.icon = context.getResources().getDrawable(2131099801);
            }
        }
    }

    private boolean isLetter(String string) {
        // Tests whether the lower-cased label is a substring of the alphabet, so a single letter
        // such as "Q" matches, and so does a consecutive run such as "ab".
        return "abcdefghijklmnopqrstuvwxyz".contains(string.toLowerCase());
    }



}
