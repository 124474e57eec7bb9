package com.evtanix.plat.kaihu.activity.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.view.ExpandListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** Tax residences: rows are typed, added and deleted, and every edit is reported. */
@RunWith(RobolectricTestRunner.class)
public class TaxCityAdapterTest {

    @Test
    public void rowsAreCollectedAndEditsReported() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ExpandListView list = new ExpandListView(activity);
        TaxCityAdapter adapter = new TaxCityAdapter(new ArrayList<TaxCityAdapter.CityItem>(), activity, list, true);
        list.setAdapter(adapter);
        final int[] changes = {0};
        adapter.setOnItemChangeListener(new TaxCityAdapter.OnItemChangeListener() {
            @Override
            public void onItemChange() {
                changes[0]++;
            }
        });
        assertEquals(1, adapter.getCount());
        assertTrue(adapter.getItem(0).isEmpty());

        ((EditText) list.getChildAt(0).findViewById(R.id.et_tax_city)).setText("US");
        ((EditText) list.getChildAt(0).findViewById(R.id.et_tax_number)).setText("123");
        list.getChildAt(0).findViewById(R.id.tv_add_city).performClick();
        assertEquals(2, adapter.getCount());
        ((EditText) list.getChildAt(1).findViewById(R.id.et_tax_city)).setText("HK");

        assertEquals("US,123;", adapter.getItem(0).toString());
        assertEquals("HK,;", adapter.getItem(1).toString());
        assertTrue(changes[0] >= 4);

        list.getChildAt(1).findViewById(R.id.tv_delete_city).performClick();
        assertEquals(1, adapter.getCount());
        assertEquals("US,123;", adapter.getItem(0).toString());
    }
}
