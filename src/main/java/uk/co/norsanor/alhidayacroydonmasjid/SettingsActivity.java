/*
 * Hosts the settings screen: a toolbar above a preference fragment built from pref_main. The
 * fragment attaches a click listener to each auto-azan preference. When a preference's stored flag
 * is true, the listener opens AzanSetupActivity. When it is false, the listener cancels that
 * prayer's alarms through cancelAlarm, which uses request codes in blocks of eight. Other
 * preferences open the store page, start a feedback email with device details through
 * sendFeedback, or show a fixed version string.
 */
package uk.co.norsanor.alhidayacroydonmasjid;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

public class SettingsActivity extends AppCompatPreferenceActivity {

    private static final String TAG = SettingsActivity.class
            .getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences go below this toolbar, into its layout's settings_content, so that they
        // don't cover it.
        getLayoutInflater().inflate(R.layout.settings_toolbar, findViewById(android.R.id.content));

        // Custom toolbar
        Toolbar myToolbar = findViewById(R.id.toolbar);
        // The toolbar must be set as the support action bar before getSupportActionBar is called
        // below; otherwise that call would have no bar to return.
        setSupportActionBar(myToolbar);

        // Enabling Back navigation on Action Bar icon
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView title = findViewById(R.id.custom_title);
        title.setText("Settings");

        // Preferences are put into settings_content inside the inflated layout, not into the
        // window's content root.
        getFragmentManager().beginTransaction().replace(R.id.settings_content, new MainPreferenceFragment()).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home arrow acts like the system back button, leaving this screen.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Send Feedback
     *
     */
    public static void sendFeedback(Context context) {
        // Stays null if the package lookup fails, in which case the email is sent with no
        // prefilled body.
        String body = null;

        try {
            // First holds the app's version name, which is then spliced into the device report
            // below.
            body = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            body = "\n\n-----------------------------\nPlease don't remove this information\n Device OS: Android \n Device OS version: " +
                    Build.VERSION.RELEASE + "\n App Version: " + body + "\n Device Brand: " + Build.BRAND +
                    "\n Device Model: " + Build.MODEL + "\n Device Manufacturer: " + Build.MANUFACTURER;
        } catch (PackageManager.NameNotFoundException e) {
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        // The rfc822 type narrows the chooser to apps that handle email messages.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@app.example"}); // This is your email, where you will receive your feedbacks
        intent.putExtra(Intent.EXTRA_SUBJECT, "Query from android app");
        intent.putExtra(Intent.EXTRA_TEXT, body);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.choose_email_client)));
    }

    /**
     * Cancels the alarm that was registered with this request code. The intent is rebuilt for
     * OnAlarmReceive with the same id, so PendingIntent matches the existing one, and then both
     * the PendingIntent and the AlarmManager entry are cancelled. Failures are only logged.
     */
    private static void cancelAlarm(Context context, int id) {

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);

        Intent alarmIntent = new Intent(context, OnAlarmReceive.class);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        try {
            pendingIntent.cancel();
            alarmManager.cancel(pendingIntent);
            Log.e(TAG, "Alarm canlcel. ");
        }
        catch (Exception e) {
            Log.e(TAG, "AlarmManager update was not canceled. " + e.toString());
        }
    }

    public static class MainPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_main);

            // Each listener below reads this same default preference store, checking the value
            // stored at the time of the click.
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());


            Preference auto_azan = findPreference(getString(R.string.auto_azan));
            auto_azan.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    // False is also the default when the key has never been stored, so an unset
                    // preference takes the cancel branch.
                    Boolean auto_azan = preferences.getBoolean("auto_azan", false);

                    int i;

                    if (auto_azan.equals(true)) {
                        // start azan setting activity
                        startActivity(new Intent(getActivity(), AzanSetupActivity.class));
                    } else if (auto_azan.equals(false)) {
                        // Turning off the master switch clears all five prayer blocks: codes 1000
                        // to 1007, 2000 to 2007, 3000 to 3007, 4000 to 4007 and 5000 to 5007.
                        // These are the same ranges that the per-prayer listeners below clear one
                        // at a time.
                        for (i = 1000; i < 1008; i++) {
                            cancelAlarm(getActivity(), i);
                        }

                        for (i = 2000; i < 2008; i++) {
                            cancelAlarm(getActivity(), i);
                        }

                        for (i = 3000; i < 3008; i++) {
                            cancelAlarm(getActivity(), i);
                        }

                        for (i = 4000; i < 4008; i++) {
                            cancelAlarm(getActivity(), i);
                        }

                        for (i = 5000; i < 5008; i++) {
                            cancelAlarm(getActivity(), i);
                        }
                    }

                    // Returning true marks the click as handled.
                    return true;
                }
            });


            Preference key_auto_azan_fajr = findPreference(getString(R.string.key_auto_azan_fajr));
            key_auto_azan_fajr.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    int i;
                    Boolean auto_azan_fajr = preferences.getBoolean("key_auto_azan_fajr", false);

                    if (auto_azan_fajr.equals(true)) {
                        // start azan setting activity
                        startActivity(new Intent(getActivity(), AzanSetupActivity.class));
                    } else if (auto_azan_fajr.equals(false)) {
                        // The Fajr block is 1000 to 1007, eight request codes.
                        for (i = 1000; i < 1008; i++)
                            cancelAlarm(getActivity(), i);
                    }

                    return true;
                }
            });

            Preference key_auto_azan_zuhr = findPreference(getString(R.string.key_auto_azan_zuhr));
            key_auto_azan_zuhr.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    int i;
                    Boolean auto_azan_zuhr = preferences.getBoolean("key_auto_azan_zuhr", false);

                    if (auto_azan_zuhr.equals(true)) {
                        // start azan setting activity
                        startActivity(new Intent(getActivity(), AzanSetupActivity.class));
                    } else if (auto_azan_zuhr.equals(false)) {
                        // The Zuhr block is 2000 to 2007.
                        for (i = 2000; i < 2008; i++)
                            cancelAlarm(getActivity(), i);
                    }

                    return true;
                }
            });

            Preference key_auto_azan_asr = findPreference(getString(R.string.key_auto_azan_asr));
            key_auto_azan_asr.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    int i;
                    Boolean auto_azan_asr = preferences.getBoolean("key_auto_azan_asr", false);

                    if (auto_azan_asr.equals(true)) {
                        // start azan setting activity
                        startActivity(new Intent(getActivity(), AzanSetupActivity.class));
                    } else if (auto_azan_asr.equals(false)) {
                        // The Asr block is 3000 to 3007.
                        for (i = 3000; i < 3008; i++)
                            cancelAlarm(getActivity(), i);
                    }

                    return true;
                }
            });

            Preference key_auto_azan_magrib = findPreference(getString(R.string.key_auto_azan_magrib));
            key_auto_azan_magrib.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    int i;
                    Boolean auto_azan_magrib = preferences.getBoolean("key_auto_azan_magrib", false);

                    if (auto_azan_magrib.equals(true)) {
                        // start azan setting activity
                        startActivity(new Intent(getActivity(), AzanSetupActivity.class));
                    } else if (auto_azan_magrib.equals(false)) {
                        // The Magrib block is 4000 to 4007.
                        for (i = 4000; i < 4008; i++)
                            cancelAlarm(getActivity(), i);
                    }

                    return true;
                }
            });

            Preference key_auto_azan_isha = findPreference(getString(R.string.key_auto_azan_isha));
            key_auto_azan_isha.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    int i;
                    Boolean auto_azan_isha = preferences.getBoolean("key_auto_azan_isha", false);

                    if (auto_azan_isha.equals(true)) {
                        // start azan setting activity
                        startActivity(new Intent(getActivity(), AzanSetupActivity.class));
                    } else if (auto_azan_isha.equals(false)) {
                        // The Isha block is 5000 to 5007.
                        for (i = 5000; i < 5008; i++)
                            cancelAlarm(getActivity(), i);
                    }

                    return true;
                }
            });

            Preference rate_us = findPreference(getString(R.string.key_rate_us));
            rate_us.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    // Opens the store listing through whatever app handles the https link.
                    Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.app"));
                    startActivity(browser);

                    return true;
                }
            });

            Preference key_send_feedback = findPreference(getString(R.string.key_send_feedback));
            key_send_feedback.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    sendFeedback(getActivity());

                    return true;
                }
            });

            // Builds the summary text "1.4 (5)" from fixed values rather than reading the
            // installed package version.
            String version = "1.4" + " (" + 5 + ")";
            findPreference(getString(R.string.key_app_version)).setSummary(version);
        }
    }
}
