package com.evtanix.plat.kaihu.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QsTest {

    @Test
    public void hallServicesOfTheFirmComeFromItsBusiList() throws Exception {
        Qs qs = new Qs();
        qs.initizlize(new JSONObject().put("qsid", "59")
                .put("busi_list", new JSONArray().put("wt_gem_board").put("wt_forget_password")));
        assertArrayEquals(new String[]{"wt_gem_board", "wt_forget_password"}, qs.getBusiList());

        Qs none = new Qs();
        none.initizlize(new JSONObject().put("qsid", "60"));
        assertNull(none.getBusiList());
    }
}
