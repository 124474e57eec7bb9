/*
 * Tests PageRouter, the singleton that maps account-opening steps to screens. By default each key
 * in StepNames.pairs leads to the next row's key and the last to null, and getNext and getPrevPage
 * map a screen class to its neighbours, finding screens in either the activity or the
 * activity.khstep package. setSteps replaces the order with a given step list, addRoute overrides
 * one screen's successor, and setCurrentStep or setCurrent set the point from which getNextPage
 * answers. setUp calls reset before every test because these changes stay on the singleton.
 */
package com.evtanix.plat.kaihu.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evtanix.plat.kaihu.support.StepNames;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageRouterTest {
    private static final String KHSTEP = "com.evtanix.plat.kaihu.activity.khstep.";
    private static final String ACTIVITY = "com.evtanix.plat.kaihu.activity.";

    @Before
    public void setUp() {
        PageRouter.getInstance().reset();
    }

    @Test
    public void eachStepKeyLeadsToTheNextInTheTable() {
        // With n rows, keys 0 to n-2 are checked against the key of the row after them, and row
        // n-1 must give null.
        String[][] table = StepNames.pairs;
        for (int i = 0; i + 1 < table.length; i++) {
            assertEquals(table[i + 1][0], PageRouter.getInstance().getNextStep(table[i][0]));
        }
        assertNull(PageRouter.getInstance().getNextStep(table[table.length - 1][0]));
        // a step value of StepNameMapper names the same step
        assertEquals("updateOpenBranch", PageRouter.getInstance().getNextStep("profile"));
    }

    @Test
    public void stepScreenLeadsToTheBuiltNextStepScreenInEitherPackage() throws Exception {
        Class<?> phone = Class.forName(ACTIVITY + "PhoneVerificationActi");
        assertEquals(Class.forName(ACTIVITY + "UploadImgActivity"), PageRouter.getInstance().getNext(phone));
        // videoResult has no screen of its own, so the video step (khstep) leads to the certificate (activity/)
        Class<?> video = Class.forName(KHSTEP + "VideoActi");
        // ActivityStack2 is given a null argument here, so its getNextPage must answer without
        // one.
        assertEquals(Class.forName(ACTIVITY + "CertInstallActi"), ActivityStack2.getInstance(null).getNextPage(video));
        // the risk test (activity/) leads to the agreements, whose built screen is the khstep one
        assertEquals(Class.forName(KHSTEP + "AgreementActi"),
                PageRouter.getInstance().getNext(Class.forName(ACTIVITY + "RiskTestActi")));
        // getPrevPage runs the same order backwards: the upload screen leads back to phone
        // verification.
        assertEquals(phone, PageRouter.getInstance().getPrevPage(Class.forName(ACTIVITY + "UploadImgActivity")));
    }

    @Test
    public void serverFlowAndRoutesChangeTheOrder() throws Exception {
        PageRouter router = PageRouter.getInstance();
        // With the list register, password, apply, phone verification's successor becomes the
        // password screen instead of the upload screen.
        router.setSteps(java.util.Arrays.asList("register", "password", "apply"));
        Class<?> phone = Class.forName(ACTIVITY + "PhoneVerificationActi");
        assertEquals(Class.forName(ACTIVITY + "PasswordSettingActi"), router.getNext(phone));
        // An explicit route wins over the step list for that screen.
        router.addRoute(phone, Class.forName(ACTIVITY + "SalesDepartmentActi"));
        assertEquals(Class.forName(ACTIVITY + "SalesDepartmentActi"), router.getNext(phone));
        // setCurrentStep takes a step name, and getNextPage then answers from it without a screen
        // argument.
        router.setCurrentStep("OpenAccountApply");
        assertEquals(Class.forName(ACTIVITY + "OpenAccountInfoSureActi"), router.getNextPage());
    }

    @Test
    public void shownStepScreenLeadsToTheStepAfterIt() throws Exception {
        PageRouter router = PageRouter.getInstance();
        // setCurrent takes a screen class rather than a step name; getNextPage then answers with
        // the step after that screen's.
        router.setCurrent(Class.forName(ACTIVITY + "UploadImgActivity"));
        assertEquals(Class.forName(ACTIVITY + "IdentityConfirmActi"), router.getNextPage());
    }
}
