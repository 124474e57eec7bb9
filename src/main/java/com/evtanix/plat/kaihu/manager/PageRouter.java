package com.evtanix.plat.kaihu.manager;

import android.content.Context;
import android.text.TextUtils;

import com.evtanix.plat.kaihu.support.StepNames;
import com.evtanix.plat.kaihu.util.StepNameMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The step router: the account-opening flow is the list of step keys of {@link StepNames} (in
 * that order, or in the order the server gives), and each key has its step screen. The next (or
 * previous) page of a screen is the screen of the next (or previous) step that has one: the built
 * copy of the step screens, which are split between activity/ and activity/khstep/.
 * ActivityStack2 and ActivityRecord are the same router under the names other screens use; all
 * share one state.
 */
public class PageRouter {
    /** Step key -> screen class names, the first one built wins. */
    private static final Map<String, String[]> SCREENS = new LinkedHashMap<>();

    static {
        SCREENS.put("Register", new String[]{"PhoneVerificationActi"});
        SCREENS.put("Sendpic", new String[]{"UploadImgActivity"});
        SCREENS.put("updateClientInfo", new String[]{"IdentityConfirmActi"});
        SCREENS.put("updateOpenBranch", new String[]{"SalesDepartmentActi"});
        SCREENS.put("reqVideo", new String[]{"VideoBeforeActi", "VideoActi"});
        SCREENS.put("certinstall", new String[]{"CertInstallActi"});
        SCREENS.put("Testpaper", new String[]{"RiskTestActi"});
        SCREENS.put("AgreementSign", new String[]{"AgreementActi", "AgreementListActi"});
        SCREENS.put("openStockAccount", new String[]{"OpenAccountActi"});
        SCREENS.put("setPassword", new String[]{"PasswordSettingActi"});
        SCREENS.put("openThirdPartyAccount", new String[]{"ThreePartyActi"});
        SCREENS.put("Revisitpaper", new String[]{"ReturnVisitActi"});
        SCREENS.put("OpenAccountApply", new String[]{"OpenAccountInfoSureActi"});
        SCREENS.put("Addface", new String[]{"UploadHeadActi"});
        SCREENS.put("Revenue", new String[]{"PersonalTaxActi"});
        SCREENS.put("pose", new String[]{"PostureActivity", "PostureUploadActi"});
        SCREENS.put("TestResult", new String[]{"RiskResultActi"});
        SCREENS.put("Riskbook", new String[]{"RiskDisclosureActi"});
        SCREENS.put("Confirmation", new String[]{"InfoConfirmActivity"});
        SCREENS.put("sendpicOther", new String[]{"UploadPassportActi"});
        SCREENS.put("openAccountResult", new String[]{"ApplyResultActi"});
    }

    static final String DEFAULT_PACKAGE = "com.evtanix.plat.kaihu.activity.khstep";
    static final String ACTIVITY_PACKAGE = "com.evtanix.plat.kaihu.activity";
    /** Step screens whose khstep copy is the built one (khstep-twins.md); the others are built in activity/. */
    static final List<String> KHSTEP_BUILT = Arrays.asList("VideoActi", "AgreementActi", "AgreementListActi",
            "PersonalTaxActi", "RiskResultActi", "RiskDisclosureActi");

    private static PageRouter instance;

    private static final List<String> steps = new ArrayList<>();
    private static final Map<String, Class> routes = new LinkedHashMap<>();
    private static final Map<String, Class> backRoutes = new LinkedHashMap<>();
    private static boolean serverFlow;
    private static String currentStep;
    private static Class current;

    static {
        resetSteps();
    }

    protected PageRouter() {
    }

    public static synchronized PageRouter getInstance() {
        if (instance == null) {
            instance = new PageRouter();
        }
        return instance;
    }

    public static PageRouter getInstance(Context context) {
        return getInstance();
    }

    private static void resetSteps() {
        steps.clear();
        for (String[] pair : StepNames.pairs) {
            steps.add(pair[0]);
        }
        serverFlow = false;
    }

    /** The step key of a step name or value ("password" and "setPassword" give "setPassword"). */
    public static String toKey(String step) {
        if (TextUtils.isEmpty(step)) {
            return "";
        }
        String key = StepNameMapper.toStepKey(step);
        for (String s : steps) {
            if (s.equalsIgnoreCase(key)) {
                return s;
            }
        }
        return key;
    }

    /** The step key after the given one in the flow, or null at the end. */
    public synchronized String getNextStep(String stepKey) {
        int i = steps.indexOf(toKey(stepKey));
        return i >= 0 && i + 1 < steps.size() ? steps.get(i + 1) : null;
    }

    /** The key of the step a screen shows, or null when it is no step screen. */
    public synchronized String getStepKey(Class cls) {
        if (cls == null) {
            return null;
        }
        for (Map.Entry<String, String[]> e : SCREENS.entrySet()) {
            for (String name : e.getValue()) {
                if (name.equals(cls.getSimpleName())) {
                    return e.getKey();
                }
            }
        }
        return null;
    }

    /**
     * The screen of a step: the built copy (the step screens are split between activity/ and
     * activity/khstep/; of each twin one copy is built, see KHSTEP_BUILT), else one in the package
     * of the given screen.
     */
    public Class getPage(String stepKey, Class family) {
        String[] names = SCREENS.get(toKey(stepKey));
        if (names == null) {
            return null;
        }
        String pkg = family != null && family.getPackage() != null ? family.getPackage().getName() : DEFAULT_PACKAGE;
        for (String name : names) {
            String[] pkgs = KHSTEP_BUILT.contains(name) ? new String[]{DEFAULT_PACKAGE, ACTIVITY_PACKAGE, pkg}
                    : new String[]{ACTIVITY_PACKAGE, DEFAULT_PACKAGE, pkg};
            for (String p : pkgs) {
                try {
                    return Class.forName(p + "." + name);
                } catch (ClassNotFoundException | LinkageError e) {
                    // not in this package
                }
            }
        }
        return null;
    }

    private synchronized Class step(Class cls, int direction) {
        if (direction > 0 && routes.containsKey(cls.getName())) {
            return routes.get(cls.getName());
        }
        if (direction < 0 && backRoutes.containsKey(cls.getName())) {
            return backRoutes.get(cls.getName());
        }
        String key = getStepKey(cls);
        int i = key == null ? -1 : steps.indexOf(key);
        if (i < 0) {
            return null;
        }
        for (i += direction; i >= 0 && i < steps.size(); i += direction) {
            Class page = getPage(steps.get(i), cls);
            if (page != null && page != cls) {
                return page;
            }
        }
        return null;
    }

    public Class getNext(Class cls) {
        return cls == null ? null : step(cls, 1);
    }

    public Class getPrev(Class cls) {
        return cls == null ? null : step(cls, -1);
    }

    /** The screen of the step the server reports as current, if not the shown one (else the one after the shown). */
    public synchronized Class getNextPage() {
        if (!TextUtils.isEmpty(currentStep) && !currentStep.equals(getStepKey(current))) {
            Class page = getPage(currentStep, current);
            if (page != null) {
                return page;
            }
        }
        return current == null ? null : getNext(current);
    }

    public Class getNextPage(Class cls) {
        return getNext(cls);
    }

    public Class getNextPage(Context context, Class cls) {
        return getNext(cls);
    }

    public Class getNextClass(Class cls) {
        return getNext(cls);
    }

    public Class getNextClass(Context context, Class cls) {
        return getNext(cls);
    }

    public Class getPageAfter(Class cls) {
        return getNext(cls);
    }

    public Class getNext(Context context, Class cls) {
        return getNext(cls);
    }

    public Class getNextActivity(Class cls) {
        return getNext(cls);
    }

    public Class getNextActivity() {
        return getNextPage();
    }

    public Class getNextStep() {
        return getNextPage();
    }

    public Class getPrevPage(Class cls) {
        return getPrev(cls);
    }

    public Class getPrevPage(Context context, Class cls) {
        return getPrev(cls);
    }

    public Class getPreviousClass(Class cls) {
        return getPrev(cls);
    }

    public Class getPrevious(Class cls) {
        return getPrev(cls);
    }

    public Class getPreStep(Class cls) {
        return getPrev(cls);
    }

    public Class getPreviousActi(Context context, Class cls) {
        return getPrev(cls);
    }

    public synchronized boolean containsPage(Class cls) {
        String key = getStepKey(cls);
        return key != null && steps.contains(key);
    }

    public boolean contains(Class cls) {
        return containsPage(cls);
    }

    /** The screen for a step key or step name the server sends, or null. */
    public Class resolve(Context context, String step) {
        return getPage(toKey(step), current);
    }

    public synchronized void setCurrent(Class cls) {
        current = cls;
        String key = getStepKey(cls);
        if (key != null) {
            currentStep = key;
        }
    }

    /** The step the server reports as the one to do now. */
    public synchronized void setCurrentStep(String step) {
        currentStep = toKey(step);
    }

    public synchronized String getCurrentStep() {
        return currentStep;
    }

    /** Takes the server's flow: the step keys (or names) in order. */
    public synchronized void setSteps(List<String> flow) {
        if (flow == null || flow.isEmpty()) {
            return;
        }
        steps.clear();
        for (String s : flow) {
            steps.add(StepNameMapper.toStepKey(s));
        }
        serverFlow = true;
    }

    /** Sends a screen to another one first, e.g. back to where a change of data started. */
    public synchronized void addRoute(Class from, Class to) {
        routes.put(from.getName(), to);
    }

    /** Sends a screen back to another one than its previous step. */
    public synchronized void setPreStep(Class from, Class to) {
        backRoutes.put(from.getName(), to);
    }

    public synchronized boolean hasRoute() {
        return !routes.isEmpty();
    }

    public boolean isEnabled() {
        return true;
    }

    public synchronized boolean isDynamicFlow() {
        return serverFlow;
    }

    /** The flow is the server's own (not the step table). */
    public synchronized boolean isCustomFlow() {
        return serverFlow;
    }

    public synchronized boolean isFullFlow() {
        return !serverFlow;
    }

    public synchronized boolean isModifyFlow() {
        return !routes.isEmpty();
    }

    public boolean shouldFinishOnBack() {
        return isModifyFlow();
    }

    public synchronized boolean isFlowActive() {
        return current != null || !TextUtils.isEmpty(currentStep);
    }

    public boolean hasRecord() {
        return isFlowActive();
    }

    /** Takes the flow again from the step table, forgetting routes and position. */
    public synchronized void reset() {
        resetSteps();
        routes.clear();
        backRoutes.clear();
        current = null;
        currentStep = null;
    }

    public void resetState() {
        reset();
    }

    public void clearAll() {
        reset();
    }

    public void clearAll(Context context) {
        reset();
    }

    /** Forgets the explicit routes; the flow and position stay. */
    public synchronized void refresh(Context context) {
        routes.clear();
        backRoutes.clear();
    }

    public void refreshSteps(Context context) {
        refresh(context);
    }
}
