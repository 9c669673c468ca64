/*
 * Walks the app's screens in the order the app opens them. Each pass builds the activity named by
 * the last started intent, drains the main looper, and prints the visible texts, the WebView URLs,
 * any open dialogs and the latest toast. It then takes the next intent the app started. The walk
 * ends at an intent with no component, at a screen already shown, or when no intent was started.
 * Plain HTTP goes through a MosqueServer on a local port that is set as the proxy.
 */
package uk.co.norsanor.alhidayacroydonmasjid;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import mosqueserver.MosqueServer;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's start. Robolectric plays the host: this launches SplashActivity as the launcher does,
 * for a user who has already allowed notifications, then each screen that the app starts in turn,
 * printing its class and the texts it shows, until no new screen opens. The mosque's server is its
 * stand-in, MosqueServer of stubs/server, set as the HTTP proxy.
 * Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // The proxy port is read back from server.port(), so it matches whatever port the server
        // opened.
        MosqueServer server = new MosqueServer(0);
        // These system properties send HttpURLConnection's plain http requests, such as
        // HttpHandler's, through the local proxy.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        Application app = RuntimeEnvironment.getApplication();
        // With the grant in place, SplashActivity goes to MainActivity and not to
        // NotificationPermissionActivity, as LaunchTest checks.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The background tasks run to their end before the screen is printed.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        List<String> shown = new ArrayList<>();
        // The launch intent names the manifest's launcher activity as its component.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (intent != null) {
            // An intent with no component, such as a chooser or a VIEW intent, leaves the app, so
            // the walk stops there.
            if (intent.getComponent() == null) {
                System.out.println("== outside the app: " + intent);
                break;
            }
            String name = intent.getComponent().getClassName();
            // Stopping at the first repeat keeps the walk finite when screens start each other in
            // a cycle.
            if (shown.contains(name)) {
                break;
            }
            shown.add(name);
            Class<? extends Activity> screen = Class.forName(name).asSubclass(Activity.class);
            // setup runs create, start, postCreate, resume and visible, so any routing done in
            // onCreate has already started the next screen.
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            // Idling runs work posted to the main thread before anything is printed.
            shadowOf(Looper.getMainLooper()).idle();

            System.out.println("== " + screen.getSimpleName());
            print(activity.getWindow().getDecorView());
            // getShownDialogs keeps every dialog shown so far; isShowing filters it to those still
            // open.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    System.out.println("-- dialog");
                    print(dialog.getWindow().getDecorView());
                }
            }
            // The latest toast may come from an earlier screen, so the same toast line can print
            // again.
            if (ShadowToast.getLatestToast() != null) {
                System.out.println("-- toast: " + ShadowToast.getTextOfLatestToast());
            }
            // Takes and removes the oldest intent started but not yet taken. When that is null,
            // the loop ends.
            intent = shadowOf(app).getNextStartedActivity();
        }
        server.stop();
    }

    /**
     * Prints depth first. A hidden view hides its whole subtree, a TextView with text prints that
     * text, a WebView prints its last loaded URL, and any other group recurses into its children.
     * Buttons are TextViews, so their labels print too.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        } else if (view instanceof WebView) {
            System.out.println("   page: " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
