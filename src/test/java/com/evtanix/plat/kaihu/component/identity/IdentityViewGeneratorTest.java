package com.evtanix.plat.kaihu.component.identity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The identity form built from its models: a hidden row is gone, a "CheckEquals" switch copies
 * one field into another, the end date's box fills in "长期", and the selector and Next clicks
 * reach the form's listener.
 */
@RunWith(RobolectricTestRunner.class)
public class IdentityViewGeneratorTest {

    @Test
    public void formRowsWorkAsTheirModelsSay() {
        Activity acti = Robolectric.buildActivity(Activity.class).setup().get();
        ComponentViewModel same = new ComponentViewModel("same", "同上", ComponentViewModel.TYPE_SWITCH, "");
        same.setParams("type=CheckEquals&equals=name:addr");
        ComponentViewModel secret = new ComponentViewModel("secret", "备注", ComponentViewModel.TYPE_EDITOR_TEXT, "");
        secret.setParams("hidden=true");
        ComponentModel section = new ComponentModel();
        section.setModelName("身份信息");
        section.setComponents(Arrays.asList(
                new ComponentViewModel("name", "姓名", ComponentViewModel.TYPE_EDITOR_TEXT, "请输入姓名"),
                new ComponentViewModel("addr", "地址", ComponentViewModel.TYPE_EDITOR_TEXT, "请输入地址"),
                same,
                new ComponentViewModel("job", "职业", ComponentViewModel.TYPE_SELECTOR, "请选择"),
                new ComponentViewModel("id_enddate", "有效期", ComponentViewModel.TYPE_DATE_SELECTOR, "请选择"),
                secret));
        final List<String> events = new ArrayList<>();
        IdentityViewGenerator generator = new IdentityViewGenerator(Arrays.asList(section));
        generator.setOnClickListener(new IdentityViewGenerator.OnClickListener() {
            @Override
            public void onSelectorClick(ComponentViewModel model, View view) {
                events.add("select " + model.getKey());
            }

            @Override
            public void onNextButtonClick(View view) {
                events.add("next");
            }

            @Override
            public void onSwitchChecked(ComponentViewModel model) {
                events.add("switch " + model.getKey());
            }
        });
        ViewGroup form = generator.createView(acti);
        acti.setContentView(form);

        assertEquals(View.GONE, ((View) secret.getView().getParent()).getVisibility());
        ((TextView) generator.getComponentByKey("name").getView()).setText("张三");
        same.getView().performClick();
        assertEquals("张三", generator.getComponentByKey("addr").getText());
        generator.getComponentByKey("job").getView().performClick();
        ComponentViewModel endDate = generator.getComponentByKey("id_enddate");
        ((ViewGroup) endDate.getView().getParent()).getChildAt(2).performClick();
        assertEquals("长期", endDate.getText());
        form.getChildAt(form.getChildCount() - 1).performClick();
        assertEquals(Arrays.asList("switch same", "select job", "next"), events);
    }
}
