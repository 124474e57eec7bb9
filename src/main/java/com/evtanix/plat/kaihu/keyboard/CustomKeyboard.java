/*
 * Keyboard whose keys are all built as CustomKey. A key whose first code is -3
 * (Keyboard.KEYCODE_CANCEL) becomes a caption: its icon is a badge drawn from the caption string
 * and an arrow drawable, its label and preview are cleared, and isInside always reports false, so
 * touches never land on it.
 */
package com.evtanix.plat.kaihu.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.inputmethodservice.Keyboard;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.view.TextBadgeDrawable;

public class CustomKeyboard extends Keyboard {
    public CustomKeyboard(Context context, int xmlLayoutResId) {
        super(context, xmlLayoutResId);
    }

    @Override
    protected Key createKeyFromXml(Resources res, Row parent, int x, int y, XmlResourceParser parser) {
        return new CustomKey(res, parent, x, y, parser);
    }

    public static class CustomKey extends Keyboard.Key {
        public CustomKey(Resources res, Keyboard.Row parent, int x, int y, XmlResourceParser parser) {
            super(res, parent, x, y, parser);
            if (codes[0] == -3) {
                TextBadgeDrawable.BuilderInterface badge = TextBadgeDrawable.createBuilder(res);
                badge.setWidth(parent.defaultWidth);
                badge.setHeight(parent.defaultHeight);
                // Resource ids are passed to the badge builder, not resolved colors or sizes.
                badge.setTextColor(R.color.keyboard_caption_text_color);
                badge.setTextSize(R.dimen.keyboard_caption_text_size);

                icon = badge.build(res.getString(R.string.keyboard_caption), res.getDrawable(R.mipmap.kb_left_arrow));
                label = null;
                iconPreview = null;
            }
        }

        @Override
        public boolean isInside(int x, int y) {
            // Reporting false keeps the caption key from being picked as the touched key; every
            // other key uses the normal hit test.
            if (codes[0] == -3) {
                return false;
            }
            return super.isInside(x, y);
        }
    }
}
