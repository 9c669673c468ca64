/*
 * Checks where GridMenuActivity's buttons lead, the madrasa links, LiveActivity's full-screen
 * video handling and how the WebView section screens load their page or the offline asset. clicked
 * turns each started intent into one comparable string, either the target's short class name or
 * the action with its data URI. That lets screen launches and link views sit in one table of
 * expected results. goOffline is shared with MainScreenTest. Here it is called only in the last
 * test, after the online checks, because Robolectric starts each test with its default connected
 * network.
 */
package uk.co.norsanor.alhidayacroydonmasjid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The main menu, madrasa, live video and section pages. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Clears the active network, so getActiveNetworkInfo returns null and the app takes its
     * no-connection path; it is static and looks the application up itself so other test classes
     * can call it.
     */
    static void goOffline() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** The class name of the screen that a click starts, or the link it views. */
    private String clicked(Activity activity, int id) {
        // The click must start exactly one activity: with none, intent is null and this throws,
        // and an extra start would be read by the next call.
        activity.findViewById(id).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // getShortClassName drops the app package, giving ".NewsActivity", while an implicit link
        // gives e.g. "android.intent.action.VIEW " followed by its URL.
        return intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.getAction() + " " + intent.getDataString();
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.custom_title)).getText().toString();
    }

    @Test
    public void everyMenuButtonOpensItsScreenOrLink() {
        GridMenuActivity menu = Robolectric.buildActivity(GridMenuActivity.class).setup().get();
        assertEquals("Main Menu", title(menu));
        // ids and opened are parallel: the button at index i must lead to opened[i], so a new
        // button needs an entry at the same index in both; the loop runs over ids.length.
        int[] ids = {R.id.timeButton, R.id.newsButton, R.id.madrasaButton, R.id.radioBtn, R.id.programBtn,
                R.id.galleryBtn, R.id.qiblaButton, R.id.zakatButton, R.id.liveButton, R.id.duasButton,
                R.id.namesButton, R.id.aboutButton, R.id.donateButton, R.id.soupButton, R.id.ramadanButton,
                R.id.fbButton, R.id.ttButton, R.id.websiteButton, R.id.settingsButton};
        String[] opened = {".FullTimetableActivity", ".NewsActivity", ".MadrasaActivity", ".RadioActivity", ".ProgramActivity",
                ".GalleryActivity", ".QiblaActivity", ".ZakatActivity", ".LiveActivity", ".DuasActivity",
                ".NamesActivity", ".AboutActivity", ".DonateActivity", ".SoupKitchenActivity", ".RamadanTimesActivity",
                Intent.ACTION_VIEW + " https://www.facebook.com/examplemosque",
                Intent.ACTION_VIEW + " https://twitter.com/examplemosque",
                Intent.ACTION_VIEW + " http://www.mosque.example/", ".SettingsActivity"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(opened[i], clicked(menu, ids[i]));
        }

        // The exit button does not finish the menu; it sends MainActivity the EXIT extra so that
        // the screen below closes too.
        menu.findViewById(R.id.exitButton).performClick();
        Intent exit = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), exit.getComponent().getClassName());
        assertTrue(exit.getBooleanExtra("EXIT", false));
        // An exact comparison, so any extra flag such as FLAG_ACTIVITY_NEW_TASK would fail this.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, exit.getFlags());

        // On the menu, home finishes the activity instead of starting another screen.
        shadowOf(menu).clickMenuItem(android.R.id.home);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void madrasaButtonsOpenTheWebsitePages() {
        MadrasaActivity madrasa = Robolectric.buildActivity(MadrasaActivity.class).setup().get();
        assertEquals("Madrasa Timetable", title(madrasa));
        // Each madrasa page is this site root plus its path, so the root keeps its trailing slash.
        String view = Intent.ACTION_VIEW + " http://www.mosque.example/";
        assertEquals(view + "madressa-fees", clicked(madrasa, R.id.madrasa_fee));
        assertEquals(view + "s/Admissioncondeshon.pdf", clicked(madrasa, R.id.application_form));
        assertEquals(view + "madrasa-calendar", clicked(madrasa, R.id.yearly_calendar));
        assertEquals(view + "madrasa-events", clicked(madrasa, R.id.madrasa));
    }

    @Test
    public void liveVideoFullScreenSwitchesOrientationAndFlags() {
        LiveActivity live = Robolectric.buildActivity(LiveActivity.class).setup().get();
        WebView webView = live.findViewById(R.id.webView);
        assertEquals("http://app.vendor.example/client/clientapp/live.php", shadowOf(webView).getLastLoadedUrl());

        // Calls the WebChromeClient that the activity installed, as the WebView would when a video
        // enters full screen; the callback records whether the client later calls
        // onCustomViewHidden.
        WebChromeClient client = shadowOf(webView).getWebChromeClient();
        boolean[] hidden = {false};
        View video = new View(live);
        client.onShowCustomView(video, () -> hidden[0] = true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, live.getRequestedOrientation());
        int flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        // Masking with the two flags checks that both are set without requiring other window flags
        // to be clear.
        assertEquals(flags, live.getWindow().getAttributes().flags & flags);
        assertEquals(video, ((FrameLayout) live.findViewById(R.id.videoLayout)).getChildAt(0));
        assertEquals(View.INVISIBLE, live.findViewById(R.id.nonVideoLayout).getVisibility());

        // Hiding must undo every change made on show, and it also calls the callback handed over
        // in onShowCustomView, so show has to run first.
        client.onHideCustomView();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, live.getRequestedOrientation());
        assertEquals(0, live.getWindow().getAttributes().flags & flags);
        assertEquals(0, ((FrameLayout) live.findViewById(R.id.videoLayout)).getChildCount());
        assertEquals(View.VISIBLE, live.findViewById(R.id.nonVideoLayout).getVisibility());
        assertTrue(hidden[0]);
    }

    @Test
    public void sectionScreenShowsItsPageOrTheOfflinePage() {
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        assertEquals("News", title(news));
        WebView webView = news.findViewById(R.id.webView);
        assertEquals("http://app.vendor.example/client/clientapp/news.php", shadowOf(webView).getLastLoadedUrl());
        // An error with null request and error values must still switch to the bundled offline
        // page in the app's assets.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, null, null);
        assertEquals("file:///android_asset/no_network.html", shadowOf(webView).getLastLoadedUrl());

        // Offline at creation, the screen goes straight to the offline page and shows the
        // connection toast instead of trying the network.
        goOffline();
        WebView offline = Robolectric.buildActivity(SoupKitchenActivity.class).setup().get().findViewById(R.id.webView);
        assertEquals("file:///android_asset/no_network.html", shadowOf(offline).getLastLoadedUrl());
        assertEquals("Internet connection is required to use this application.", ShadowToast.getTextOfLatestToast());
    }
}
