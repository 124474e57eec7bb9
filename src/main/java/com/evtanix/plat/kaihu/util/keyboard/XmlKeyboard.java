/*
 * Keyboard whose keys are all PromptKeys. The done key is drawn as a text drawable on a pressed
 * background instead of its XML label or preview, and it is excluded from touch hit-testing.
 */
package com.evtanix.plat.kaihu.util.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.inputmethodservice.Keyboard;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.view.TextDrawable;

public class XmlKeyboard extends Keyboard {
    public XmlKeyboard(Context context, int xmlLayoutResId) {
        super(context, xmlLayoutResId);
    }

    @Override
    protected Key createKeyFromXml(Resources res, Row parent, int x, int y, XmlResourceParser parser) {
        // Called by Keyboard's XML parsing once for each key, so every key is a PromptKey.
        return new PromptKey(res, parent, x, y, parser);
    }

    public static class PromptKey extends Keyboard.Key {

        public PromptKey(Resources res, Row parent, int x, int y, XmlResourceParser parser) {
            super(res, parent, x, y, parser);
            // Only the done key is changed. Its label and preview are cleared so the icon is drawn
            // and no preview pops up.
            if (codes[0] == Keyboard.KEYCODE_DONE) {
                String text = res.getString(R.string.kaihu_number_keyboard_ths_safe);
                icon = TextDrawable.builder(res)
                        .setWidth(parent.defaultWidth)
                        .setHeight(parent.defaultHeight)
                        .setTextColor(R.color.kaihu_prompt)
                        .setTextSize(R.dimen.dimen_30_dip)
                        .build(text, res.getDrawable(R.drawable.kaihu_key_board_press_bg));
                label = null;
                iconPreview = null;
            }
        }

        @Override
        public boolean isInside(int x, int y) {
            // The done key never reports a hit, so touches cannot press it.
            return codes[0] != Keyboard.KEYCODE_DONE && super.isInside(x, y);
        }
    }
}
