/*
 * Runs the screens and alarms that fetch JSON against a local MosqueServer. It is started on a
 * free port before each test and set as the JVM's HTTP proxy, so the app's own http URLs reach it
 * unchanged. Expected values are fetched from the same server through the app's HttpHandler rather
 * than written as literals, so the tests hold on any date. AsyncTasks run inline as they are
 * submitted, and the main looper is idled after each launch so that posted results are on screen.
 * Tests steer the app by changing server.settings or preferences: popup text, version, sync date,
 * or a stopped or broken server.
 */
package uk.co.norsanor.alhidayacroydonmasjid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import mosqueserver.MosqueServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The screens and alarms that read the mosque's server, here its stand-in set as the HTTP proxy. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

    /**
     * Base of the app's per-mosque endpoints; the proxy sends requests for it to whichever local
     * server is running.
     */
    private static final String MASJID = "http://app.timetable.example/client/masjid/";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The app's "options" preferences, where the tests below find azan_dialog, sync_date and the
     * adhan texts stored under each alarm's request code.
     */
    private final SharedPreferences options = app.getSharedPreferences("options", Context.MODE_PRIVATE);
    private MosqueServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and port() then reports which one was bound.
        server = new MosqueServer(0);
        proxyTo(server.port());
        // The background tasks run to their end at once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Set before any launch so that the adhan question shown in MainScreenTest is not among
        // this class's dialogs; the latest-dialog checks expect only the progress dialog.
        options.edit().putString("azan_dialog", "1").commit();
    }

    @After
    public void stopServer() {
        server.stop();
        // System properties outlive the test, and if left set they would route every later HTTP
        // request in the JVM to a closed port.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private static void proxyTo(int port) {
        // Only the http.* properties are set, which is enough because every URL the app and tests
        // use here is plain http.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    private static JSONObject get(String url) throws Exception {
        // Uses the app's own HttpHandler so the test reads the body exactly as the app receives
        // it; the JSONObject constructor throws if that body is not JSON.
        return new JSONObject(new HttpHandler().makeServiceCall(url));
    }

    private static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup runs the AsyncTasks inline, but their results are posted to the main looper and
        // only reach the views once it is idled.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * DAY_VIEWS and DAY_KEYS are parallel: view i shows key i of the server's day, e.g.
     * R.id.sunrise shows "sun" and R.id.zuhr shows "noon".
     */
    private static final int[] DAY_VIEWS = {R.id.greg_date, R.id.hijri_date, R.id.sunrise, R.id.zuhr, R.id.fajr_begins, R.id.fajr_jamah,
            R.id.zuhr_begins, R.id.zuhr_jamah, R.id.asr_begins, R.id.asr_jamah, R.id.magrib_begins, R.id.magrib_jamah, R.id.isha_begins, R.id.isha_jamah};
    private static final String[] DAY_KEYS = {"greg_date", "hijri_date", "sun", "noon", "f1", "f2", "z1", "z2", "a1", "a2", "m1", "m2", "i1", "i2"};

    private static void assertShowsDay(MainActivity main, String query) throws Exception {
        // An empty query asks for today; "?offset=1" asks for today plus one day, which is how the
        // server reads the offset parameter.
        JSONObject day = get(MASJID + "json_appdata.php" + query).getJSONArray("appData").getJSONObject(0);
        for (int i = 0; i < DAY_VIEWS.length; i++) {
            // The key is the failure message, so a mismatch names the field that differs.
            assertEquals(DAY_KEYS[i], day.getString(DAY_KEYS[i]), text(main, DAY_VIEWS[i]));
        }
    }

    @Test
    public void mainScreenShowsTodayAndMovesByDay() throws Exception {
        MainActivity main = main();
        assertShowsDay(main, "");
        // Loading today also stores its times in the "times" preferences, checked here through the
        // isha jamah, i2.
        assertEquals(text(main, R.id.isha_jamah), app.getSharedPreferences("times", Context.MODE_PRIVATE).getString("i2", null));

        // Each button press starts a new load with the changed offset; idling delivers its result.
        main.findViewById(R.id.nextButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertShowsDay(main, "?offset=1");
        // From +1, two presses give -1. Both loads run inline at their click and both results are
        // delivered on the one idle, in order, so the last one is left on screen.
        main.findViewById(R.id.prevButton).performClick();
        main.findViewById(R.id.prevButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertShowsDay(main, "?offset=-1");
        // The downward swipe returns to today from -1, and that load is fetched with no offset.
        MainScreenTest.swipe(main.findViewById(R.id.timeView), 0, 400);
        shadowOf(Looper.getMainLooper()).idle();
        assertShowsDay(main, "");

        // Leaving while the day loads closes its progress dialog.
        List<Runnable> loading = new ArrayList<>();
        // The tasks are collected instead of run, so the activity is destroyed while its load is
        // still pending.
        ShadowPausedAsyncTask.overrideExecutor(loading::add);
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Running the held loads after destroy, then idling, shows that a load finishing on a
        // destroyed screen is tolerated; an exception here fails the test.
        loading.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void popupMessageOpensPopupScreen() {
        main();
        // With the default settings, the day's data starts no popup screen.
        assertNull(shadowOf(app).getNextStartedActivity());

        // A non-empty popup setting makes the server report popup_msg "1", and popup.php then
        // serves this text as the page.
        server.settings.setProperty("popup", "Jumu'ah moves to 13:30 this week");
        main();
        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals(PopupActivity.class.getName(), popup.getComponent().getClassName());
        // PopupActivity is built from the very intent MainActivity sent, so its WebView loads the
        // popup page.
        WebView page = Robolectric.buildActivity(PopupActivity.class, popup).setup().get().findViewById(R.id.webView);
        assertEquals(MASJID + "popup.php", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void dailySyncSchedulesAlarmsOfEnabledPrayersThatPostTheAdhan() throws Exception {
        // Turns on automatic adhan and turns off only zuhr, so the sync must request every prayer
        // but zuhr.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("auto_azan", true).putBoolean("key_auto_azan_zuhr", false).commit();
        main();
        // The test's own copy of what the app should have received: zuhr=false and dst=false, the
        // other prayers true.
        JSONArray azan = get(MASJID + "azan_alarm_data.php?fajr=true&zuhr=false&asr=true&magrib=true&isha=true&dst=false").getJSONArray("azan");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        List<String> scheduled = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Each alarm becomes "requestCode triggerTime", so scheduled and expected can be
            // compared as sorted lists.
            scheduled.add(shadowOf(alarm.operation).getRequestCode() + " " + alarm.triggerAtTime);
        }
        List<String> expected = new ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd:HH:mm");
        for (int p = 0; p < 5; p++) {
            // The azan array holds five {prayer: times} objects followed by five {prayer_bj:
            // texts} objects, each with a single key, so keys().next() reaches its array and p + 5
            // pairs a prayer with its texts.
            JSONArray times = azan.getJSONObject(p).getJSONArray(azan.getJSONObject(p).keys().next());
            JSONArray texts = azan.getJSONObject(p + 5).getJSONArray(azan.getJSONObject(p + 5).keys().next());
            // Zuhr (p = 1) is disabled and so has no times; each enabled prayer gets the server's
            // seven coming jamah times.
            assertEquals(p == 1 ? 0 : 7, times.length());
            for (int i = 0; i < times.length(); i++) {
                // Request codes are (p + 1) * 1000 + i, e.g. asr's third alarm is 3 * 1000 + 2 =
                // 3002; the app stores each alarm's text under the same number in options.
                int id = (p + 1) * 1000 + i;
                expected.add(id + " " + format.parse(times.getJSONObject(i).getString("time")).getTime());
                assertEquals(texts.getJSONObject(i).getString("bj"), options.getString(String.valueOf(id), null));
            }
        }
        // The alarm manager's list is not in the order the app scheduled, so both lists are sorted
        // before comparing.
        expected.sort(null);
        scheduled.sort(null);
        assertEquals(expected, scheduled);
        // The sync records today as dd-MM-yyyy, which is what adhanSetupSyncsAgainTheSameDay uses
        // to stop a second sync.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(new Date()), options.getString("sync_date", null));

        // An alarm going off posts its prayer's adhan with the stored text.
        ShadowAlarmManager.ScheduledAlarm asr = alarms.getScheduledAlarms().stream()
                .filter(alarm -> shadowOf(alarm.operation).getRequestCode() == 3000).findFirst().get();
        alarms.fireAlarm(asr);
        shadowOf(Looper.getMainLooper()).idle();
        Notification adhan = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("ASR ADHAN", adhan.extras.getString(Notification.EXTRA_TITLE));
        // The notification text is the stored "bj" text of that alarm, such as "Begins hh:mm,
        // Jamah hh:mm".
        assertEquals(options.getString("3000", null), adhan.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void adhanSetupSyncsAgainTheSameDay() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("auto_azan", true).commit();
        // A sync date of today makes the launch skip the sync, so no alarms are scheduled.
        options.edit().putString("sync_date", new SimpleDateFormat("dd-MM-yyyy").format(new Date())).commit();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        main();
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // AzanSetupActivity starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP, and launching with
        // that intent syncs even though today was already synced.
        Robolectric.buildActivity(AzanSetupActivity.class).setup();
        Intent again = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, again.getFlags());
        Robolectric.buildActivity(MainActivity.class, again).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // 35 is five prayers times seven alarms each, since no prayer is turned off in this test.
        assertEquals(35, alarms.getScheduledAlarms().size());
    }

    @Test
    public void anotherPublishedVersionOffersUpdate() {
        main();
        // Only the progress dialog was shown, and it is gone.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // Any version other than the app's own makes the launch offer an update, and the message
        // quotes the server's version.
        server.settings.setProperty("version", "1.5");
        main();
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("App Update Available", shadowOf(update).getTitle().toString());
        assertTrue(shadowOf(update).getMessage().toString().contains("(1.5)"));
        // The positive button opens the app's store page as a view intent with that link as its
        // data.
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://play.google.com/store/apps/details?id=uk.co.norsanor.alhidayacroydonmasjid",
                shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void fullTimetableShowsTheMonth() throws Exception {
        FullTimetableActivity full = Robolectric.buildActivity(FullTimetableActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Today's month from the server: one entry in times for each day of the month.
        JSONObject month = get("http://app.vendor.example/client/clientapp/full_timetable_json.php");
        assertEquals(month.getString("month"), text(full, R.id.date));
        ListView list = full.findViewById(R.id.listView);
        JSONArray days = month.getJSONArray("times");
        assertEquals(days.length(), list.getAdapter().getCount());
        View last = list.getAdapter().getView(days.length() - 1, null, list);
        // The day column counts from 1, so the last row shows the number of days, e.g. "30" in a
        // 30-day month.
        assertEquals(String.valueOf(days.length()), ((TextView) last.findViewById(R.id.day)).getText().toString());
        assertEquals(days.getJSONObject(days.length() - 1).getString("i2"), ((TextView) last.findViewById(R.id.i2)).getText().toString());
    }

    @Test
    public void ramadanTimetableShowsItsDays() throws Exception {
        RamadanTimesActivity ramadan = Robolectric.buildActivity(RamadanTimesActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // This endpoint lives on another host, which still reaches the local server because the
        // proxy carries every http request and the server routes on the path alone.
        JSONObject month = get("http://app.example/client/masjid/ramadan_times_json.php");
        assertEquals(month.getString("title"), text(ramadan, R.id.ramadan_title));
        // Eid salah and fitr are shown as the settings give them, unchanged.
        assertEquals(server.settings.getProperty("eid_salah"), text(ramadan, R.id.eid_salah));
        assertEquals(server.settings.getProperty("fitr"), text(ramadan, R.id.fitr));
        ListView list = ramadan.findViewById(R.id.listView);
        assertEquals(month.getJSONArray("times").length(), list.getAdapter().getCount());
        // Each day is one "--"-joined string whose five fields fill serial, date, day, sehri and
        // iftar in that order; the first day's serial is "1".
        String[] first = month.getJSONArray("times").getString(0).split("--");
        View row = list.getAdapter().getView(0, null, list);
        int[] ids = {R.id.serial, R.id.date, R.id.day, R.id.sehri, R.id.iftar};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(first[i], ((TextView) row.findViewById(ids[i])).getText().toString());
        }
    }

    @Test
    public void serverFaultsLeaveTheScreensUnchanged() throws Exception {
        // With the server stopped, the proxy port refuses connections, so every fetch fails.
        server.stop();
        MainActivity main = main();
        assertEquals("Something went wrong. Couldn't get data from server.", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(main, R.id.greg_date));
        FullTimetableActivity full = Robolectric.buildActivity(FullTimetableActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // On failure the full timetable keeps its placeholder title and an empty list.
        assertEquals("-------", text(full, R.id.date));
        assertEquals(0, ((ListView) full.findViewById(R.id.listView)).getAdapter().getCount());

        // A server that answers with what is not JSON, or with no day in it.
        String[] answer = {"<html>not json</html>"};
        // A second server on a free loopback port answers every path with answer[0]; the
        // one-element array lets the test change that answer while the server runs.
        HttpServer broken = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        broken.createContext("/", exchange -> {
            byte[] body = answer[0].getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        broken.start();
        // The proxy now points at the broken server; the stopped MosqueServer stays unused.
        proxyTo(broken.getAddress().getPort());
        main = main();
        assertEquals("Something went wrong. Couldn't parse data.", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(main, R.id.greg_date));
        // Valid JSON with an empty appData array still leaves the date blank.
        answer[0] = "{\"appData\":[]}";
        main = main();
        assertEquals("", text(main, R.id.greg_date));
        broken.stop(0);
    }
}
