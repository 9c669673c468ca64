/*
 * Drives OnAlarmReceive and SettingsActivity under Robolectric and reads the results back from the
 * shadow NotificationManager, AlarmManager and application. Alarm ids come in blocks of a thousand
 * per prayer, from 1000–1007 for the first to 5000–5007 for the fifth. The notification text is
 * stored in the options preferences under the id written as a string. scheduleAll fills the
 * AlarmManager with all forty ids, so the switch tests can see which of them a preference click
 * cancels.
 */
package uk.co.norsanor.alhidayacroydonmasjid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

/** The adhan notification and the settings. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Robolectric gives each test a fresh application, so alarms, notifications and preferences
     * start empty.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    /** The broadcast that an alarm of MainActivity's setupAlarm carries. */
    private Intent alarm(int id) {
        // The id travels as a String extra, not as an int.
        return new Intent(app, OnAlarmReceive.class).putExtra("id", String.valueOf(id));
    }

    private Notification receive(int id) {
        // Clearing first makes index 0 the notification that this receive posted.
        notifications.cancelAll();
        new OnAlarmReceive().onReceive(app, alarm(id));
        // If onReceive posted nothing, get(0) would throw and fail the test.
        return shadowOf(notifications).getAllNotifications().get(0);
    }

    @Test
    public void alarmPostsAdhanNotificationThatOpensSplash() {
        // The key is the id 3002 written as a string, the same value the alarm's extra carries.
        app.getSharedPreferences("options", Context.MODE_PRIVATE).edit().putString("3002", "Begins 14:10, Jamah 14:30").commit();
        Notification notification = receive(3002);
        // 3002 lies in the 3000 block, the third of five, so the title names ASR.
        assertEquals("ASR ADHAN", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Begins 14:10, Jamah 14:30", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("alhidayacroydonmasjid_azan", notification.getChannelId());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, notifications.getNotificationChannel("alhidayacroydonmasjid_azan").getImportance());
        // The channel's sound URI ends with the raw resource id of azan.
        assertTrue(notifications.getNotificationChannel("alhidayacroydonmasjid_azan").getSound().toString().endsWith("/" + R.raw.azan));

        // The PendingIntent's saved intent shows which screen a tap opens.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void eachBlockOfIdsNamesItsPrayer() {
        String[] names = {"FAJR", "ZUHR", "ASR", "MAGRIB", "ISHA"};
        for (int p = 0; p < 5; p++) {
            // p=0 checks 1000 and 1007 against FAJR, and p=4 checks 5000 and 5007 against ISHA, so
            // both ends of every block map to the same prayer.
            assertEquals(names[p] + " ADHAN", receive(1000 * (p + 1)).extras.getString(Notification.EXTRA_TITLE));
            assertEquals(names[p] + " ADHAN", receive(1000 * (p + 1) + 7).extras.getString(Notification.EXTRA_TITLE));
        }
        // Nothing stored under the id: the text is a placeholder.
        assertEquals("--:--", receive(1001).extras.getString(Notification.EXTRA_TEXT));
    }

    private void scheduleAll() {
        AlarmManager manager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (int p = 1; p <= 5; p++) {
            // Eight ids per block, from 1000–1007 up to 5000–5007, make forty alarms in all.
            for (int id = p * 1000; id < p * 1000 + 8; id++) {
                // The request code is the id, which is how scheduledIds reads the alarms back and
                // how a cancel built with the same request code and intent matches one.
                PendingIntent operation = PendingIntent.getBroadcast(app, id, alarm(id), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                // The trigger times are never read; the tests compare ids only.
                manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + id, operation);
            }
        }
    }

    private List<Integer> scheduledIds() {
        List<Integer> ids = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm scheduled : alarms.getScheduledAlarms()) {
            // Each pending intent's request code is its alarm id.
            ids.add(shadowOf(scheduled.operation).getRequestCode());
        }
        return ids;
    }

    /** Switches a preference as a click on it does: the new value is saved, then the listener runs. */
    private static void toggle(PreferenceFragment settings, String key, boolean on) {
        SwitchPreference preference = (SwitchPreference) settings.findPreference(key);
        preference.setChecked(on);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    @Test
    public void prayerSwitchesCancelTheirAlarmsOrSetThemUp() {
        // setup runs the lifecycle through resume, so the preference fragment and its listeners
        // exist.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // settings_content is the container holding SettingsActivity's preference fragment.
        PreferenceFragment settings = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.settings_content);
        scheduleAll();

        toggle(settings, "key_auto_azan_asr", false);
        List<Integer> left = scheduledIds();
        // The 40 scheduled alarms minus Asr's 8 (ids 3000–3007) leave 32.
        assertEquals(32, left.size());
        for (int id = 3000; id < 3008; id++) {
            assertFalse(left.contains(id));
        }
        toggle(settings, "key_auto_azan_asr", true);
        // Switching back on schedules nothing directly; it opens AzanSetupActivity, which resets
        // the daily sync.
        assertEquals(AzanSetupActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        toggle(settings, "auto_azan", false);
        // The master switch off cancels all 40 alarms, including the 32 that were left.
        assertTrue(scheduledIds().isEmpty());
        toggle(settings, "auto_azan", true);
        assertEquals(AzanSetupActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsShowVersionAndOfferFeedbackAndRating() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragment settings = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.settings_content);
        // The summary shows versionName, then versionCode in brackets.
        assertEquals("1.4 (5)", settings.findPreference("key_app_version").getSummary().toString());
        assertFalse(((SwitchPreference) settings.findPreference("key_daylight_saving")).isChecked());

        // null is passed as the preference, so the test relies on the listener not reading it.
        settings.findPreference("key_send_feedback").getOnPreferenceClickListener().onPreferenceClick(null);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the email intent as its EXTRA_INTENT.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // message/rfc822 is the MIME type that narrows the chooser to email apps.
        assertEquals("message/rfc822", email.getType());
        assertEquals("feedback@app.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("App Version: 1.4"));

        settings.findPreference("key_rate_us").getOnPreferenceClickListener().onPreferenceClick(null);
        // Rating opens a VIEW intent; its URI is not checked.
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());

        // The toolbar's home item finishes the settings screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
