package com.evtanix.plat.kaihu.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PinyinConverterTest {

    @Test
    public void chineseCharactersBecomeTonelessPinyin() {
        PinyinConverter converter = PinyinConverter.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("kai", converter.toPinyin("开"));
        assertEquals("zhanghu", converter.toPinyin("账户"));
    }
}
