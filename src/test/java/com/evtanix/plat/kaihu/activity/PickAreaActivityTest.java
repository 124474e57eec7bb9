/*
 * Opens the area picker and taps a province, a city and a district by name. It reads the picked
 * list back from the result intent, where it arrives as JSON. It checks the three area codes, then
 * round-trips the address through getParms and the DetailAddress constructor to check that the
 * codes survive.
 */
package com.evtanix.plat.kaihu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.model.DetailAddress;
import com.evtanix.plat.kaihu.model.Dict;
import com.evtanix.plat.kaihu.util.json.JsonUtil;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The area picker walks province, city and district; the address keeps each one's area code. */
@RunWith(RobolectricTestRunner.class)
public class PickAreaActivityTest {

    @Test
    public void pickedDistrictGivesTheAddressItsCodes() {
        PickAreaActivity acti = Robolectric.buildActivity(PickAreaActivity.class,
                PickAreaActivity.createIntent(RuntimeEnvironment.getApplication(), R.string.pick_valid_data))
                .setup().get();
        ListView list = acti.findViewById(R.id.listView);
        tap(list, "广东");
        tap(list, "深圳市");
        tap(list, "南山区");

        assertTrue(acti.isFinishing());
        // The picker returns its choice as a JSON string extra, which is parsed back into a Dict
        // list with a Gson type token.
        List<Dict> picked = JsonUtil.fromJson(shadowOf(acti).getResultIntent().getStringExtra("extra_picked_data"),
                new TypeToken<List<Dict>>() {}.getType());
        DetailAddress address = new DetailAddress();
        address.setDict(picked);
        address.setSecondHalf("科技园1号");
        assertEquals("[440000, 440300, 440305]", codes(picked));
        // Read back from its saved form, as names: 南山区 is also a district of 鹤岗市 (230404).
        assertEquals("[440000, 440300, 440305]", codes(new DetailAddress(address.getParms()).getDict()));
    }

    private static void tap(ListView list, String name) {
        int position = 0;
        // The loop has no bound. The name must be in the list now shown, so each tap relies on the
        // previous one having loaded the next level.
        while (!name.equals(((Dict) list.getAdapter().getItem(position)).getValue())) {
            position++;
        }
        // The item click goes through the list's click listener; after the district, the picker is
        // expected to finish with its result, which is checked below.
        shadowOf(list).performItemClick(position);
    }

    /**
     * Joins each area's key in list order, so a province, city and district give a string like
     * [440000, 440300, 440305].
     */
    private static String codes(List<Dict> areas) {
        List<String> codes = new ArrayList<>();
        for (Dict area : areas) {
            codes.add(area.getKey());
        }
        return codes.toString();
    }
}
