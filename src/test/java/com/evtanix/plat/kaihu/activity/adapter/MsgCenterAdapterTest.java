package com.evtanix.plat.kaihu.activity.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.evtanix.plat.kaihu.model.PushMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MsgCenterAdapterTest {

    @Test
    public void selectAllTogglesAndDeleteRemovesOnlySelected() {
        MsgCenterAdapter adapter = new MsgCenterAdapter(RuntimeEnvironment.getApplication());
        PushMessage a = new PushMessage();
        PushMessage b = new PushMessage();
        adapter.setData(Arrays.asList(a, b));

        adapter.toggleSelectAll();
        assertTrue(adapter.isAllSelected());
        adapter.toggleSelectAll();
        assertFalse(a.isChecked() || b.isChecked());

        b.setChecked(true);
        adapter.deleteSelected();
        assertEquals(1, adapter.getCount());
        assertEquals(a, adapter.getItem(0));
    }
}
