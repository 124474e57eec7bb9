package com.evtanix.plat.kaihu;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.evtanix.plat.kaihu.server.KaihuServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;


import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app from its manifest as a person would: the Application, then the launcher
 * activity, granting the permissions it asks for, and follows each screen it opens. The
 * account-opening server's stand-in (KaihuServer) is started first and the app pointed at it. Prints every
 * screen reached with its visible text; with -Dtap=<text>, the user then taps the first view
 * showing that text on the last screen and the launcher follows. Not a test (Surefire's default includes skip it):
 * run it with `mvn test -Dtest=AppLauncher`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        KaihuServer server = KaihuServer.startAndPoint();
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        System.out.println("Application: " + app.getClass().getName());
        Intent intent = pm.getLaunchIntentForPackage(app.getPackageName());
        String tap = System.getProperty("tap");
        for (int screens = 0; intent != null && screens < 5; screens++) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            ShadowLooper.idleMainLooper();
            ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
            if (asked != null) {
                // The user allows what the screen asks for.
                System.out.println("  allowed: " + Arrays.toString(asked.requestedPermissions));
                shadowOf(app).grantPermissions(asked.requestedPermissions);
                int[] granted = new int[asked.requestedPermissions.length];
                activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
            }
            for (int i = 0; i < 30; i++) {
                // Screen time runs on while the app's requests reach the server in real time.
                ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
                Thread.sleep(100);
            }
            StringBuilder text = new StringBuilder();
            collectText(activity.getWindow().getDecorView(), text);
            System.out.println("Screen: " + cls.getName() + (activity.isFinishing() ? " (finished)" : ""));
            System.out.println("  visible text: " + text);
            System.out.println("  server actions so far: " + server.getRequests());
            intent = shadowOf(activity).getNextStartedActivity();
            while (intent != null && intent.getComponent() == null) {
                // a system screen (the permission dialog), not one of the app's
                intent = shadowOf(activity).getNextStartedActivity();
            }
            View target = intent == null && tap != null ? findText(activity.getWindow().getDecorView(), tap) : null;
            if (target != null) {
                // -Dtap=<text>: the user taps the first view showing that text.
                System.out.println("  tap: [" + tap + "]");
                target.performClick();
                tap = null;
                ShadowLooper.idleMainLooper();
                intent = shadowOf(activity).getNextStartedActivity();
            }
        }
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collectText(View view, StringBuilder out) {
        if (view instanceof WebView && view.isShown()) {
            out.append("[page: ").append(((WebView) view).getUrl()).append("] ");
        }
        if (view instanceof TextView && view.isShown()) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.append('[').append(text).append("] ");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), out);
            }
        }
    }
}
