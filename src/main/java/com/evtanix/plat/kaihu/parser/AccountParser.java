package com.evtanix.plat.kaihu.parser;

import android.content.Context;
import android.text.TextUtils;

import com.evtanix.plat.kaihu.model.AccountInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Turns the account summary the server answers (resultList: one entry per account, either a
 * plain value or an object with "name" and "value"/"account") into the rows shown.
 */
public class AccountParser {

    /**
     * @param keepEmpty rows without a value are kept (shown empty) instead of dropped
     */
    public static List<AccountInfo> parseAccountInfo(Context context, Map resultMap, boolean keepEmpty) {
        List<AccountInfo> list = new ArrayList<>();
        if (resultMap == null) {
            return list;
        }
        for (Object o : resultMap.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            String name = String.valueOf(entry.getKey());
            Object item = entry.getValue();
            String value;
            if (item instanceof Map) {
                Map map = (Map) item;
                if (map.get("name") != null) {
                    name = String.valueOf(map.get("name"));
                }
                Object v = map.get("value") != null ? map.get("value") : map.get("account");
                value = v == null ? "" : String.valueOf(v);
            } else {
                value = item == null ? "" : String.valueOf(item);
            }
            if (keepEmpty || !TextUtils.isEmpty(value)) {
                list.add(new AccountInfo(name, value));
            }
        }
        return list;
    }
}
