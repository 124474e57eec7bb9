package com.evtanix.plat.kaihu.support;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The crash report's build info, in an app that ships none of the properties files. */
@RunWith(RobolectricTestRunner.class)
public class ConfigLoaderTest {

    @Test
    public void buildInfoWithoutPropertiesFiles() {
        assertEquals("sc_app=null;sc_for=null;sc_forPro=null;sc_progid=null;sc_proProgid=null;"
                        + "sc_qsid=null;sc_sourceid=null;sc_channelid=null;",
                new ConfigLoader(RuntimeEnvironment.getApplication()).buildInfoString());
    }
}
