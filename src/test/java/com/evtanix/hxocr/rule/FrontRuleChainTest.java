/*
 * Builds an engine result from a CardInfoModel whose private fields are set by reflection and
 * copies it into an OcrResult with code 1001. The result is passed through the front-side rules,
 * linked in the order name, digit-free, gender, name charset and ID number. Each test then reads
 * the verified flag, the code and the card fields the chain leaves behind.
 */
package com.evtanix.hxocr.rule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evtanix.hxocr.chain.ResultHandler;
import com.evtanix.hxocr.model.CardInfo;
import com.evtanix.hxocr.model.OcrResult;
import com.evtanix.ocr.core.CardInfoModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/**
 * The front-side chain as the program builds it for an engine result (name/ID checksum, digits,
 * gender, nation, birth date).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FrontRuleChainTest {

    private static OcrResult runFront(String idNo) throws Exception {
        CardInfoModel model = new CardInfoModel();
        set(model, "name", "张三");
        set(model, "gender", "男");
        set(model, "nationality", "汉");
        set(model, "idNo", idNo);
        OcrResult result = new OcrResult(1001, "", 0L, 1);
        result.updateFrom(model);
        // The code is set again after updateFrom, so the chain starts from 1001 whatever
        // updateFrom did to it.
        result.setCode(1001);
        ResultHandler head = new NameRule();
        // Each setNext call returns the handler it was given, so the calls link the rules one
        // after another and head runs the whole chain.
        head.setNext(new DigitFreeRule()).setNext(new GenderRule())
                .setNext(new NameCharsetRule()).setNext(new IdNumberRule());
        head.handle(result);
        return result;
    }

    private static void set(CardInfoModel model, String field, String value) throws Exception {
        Field f = CardInfoModel.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(model, value);
    }

    @Test
    public void validIdPassesAndFillsBirthDate() throws Exception {
        // Characters 7 to 14 give the birth date 19491231, and the 17th digit 2 is even, which the
        // chain reports as female although the model said male.
        OcrResult result = runFront("11010519491231002X");
        assertTrue(result.isVerified());
        assertEquals(1001, result.getCode());
        assertEquals("19491231", ((CardInfo) result.getCardInfo()).getBirthdate());
        assertEquals("女", ((CardInfo) result.getCardInfo()).getGender());
    }

    @Test
    public void badChecksumFails() throws Exception {
        // Same number with the final check character changed from X to 1; the result fails with
        // 990 and the ID field is emptied.
        OcrResult result = runFront("110105194912310021");
        assertFalse(result.isVerified());
        assertEquals(990, result.getCode());
        assertEquals("", ((CardInfo) result.getCardInfo()).getIdNo());
    }

    @Test
    public void misreadLetterInIdFails() throws Exception {
        // Letter O in place of the digit 0 in the third position.
        OcrResult result = runFront("11O10519491231002X");
        assertFalse(result.isVerified());
        assertEquals(990, result.getCode());
    }
}
