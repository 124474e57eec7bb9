package com.evtanix.plat.kaihu.parser;

import static org.junit.Assert.assertEquals;

import com.evtanix.plat.kaihu.model.AccountInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AccountParserTest {

    @Test
    public void rowsTakeTheEntryNameAndValueAndDropEmptyOnes() {
        Map<String, Object> fund = new LinkedHashMap<>();
        fund.put("name", "Fund account");
        fund.put("account", "880001");
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("fund", fund);
        result.put("branch", "Branch 1");
        result.put("bank", "");

        List<AccountInfo> rows = AccountParser.parseAccountInfo(RuntimeEnvironment.getApplication(), result, false);
        assertEquals(2, rows.size());
        assertEquals("Fund account", rows.get(0).getName());
        assertEquals("880001", rows.get(0).getValue());
        assertEquals("branch", rows.get(1).getName());

        assertEquals(3, AccountParser.parseAccountInfo(RuntimeEnvironment.getApplication(), result, true).size());
    }
}
