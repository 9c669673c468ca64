/*
 * Shows one day of the prayer timetable, fetched as JSON from a server, and lets the user step
 * between days with the prev/next buttons or by swiping. The day offset lives only as text in the
 * offsetValue view; the navigation methods rewrite the shared url field, which GetJsonData and
 * GetJsonDataWithoutPopup read on their worker threads. On launch the activity subscribes to a
 * push topic and creates a notification channel. It asks once about automatic adhan reminders and,
 * at most once per day, fetches alarm times and schedules one exact alarm for each entry, keeping
 * each entry's text in the "options" preferences under the alarm's id. It also checks the server
 * for a newer app version.
 */
package uk.co.norsanor.alhidayacroydonmasjid;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is also the click listener for the prev and next buttons, which onCreate registers
 * with it.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Used as the log tag for every Log call in this class and its inner tasks.
	 */
	private String TAG = MainActivity.class.getSimpleName();
	/**
	 * Shared by both timetable tasks: each one replaces it in onPreExecute, so it always refers to
	 * the dialog made by the most recently started task, and onDestroy dismisses that one.
	 */
	private ProgressDialog pDialog;
	/**
	 * Base timetable endpoint. nextAction and prevAction replace it with an offset query, and
	 * refreshAction restores it; the value is read when doInBackground runs, not when the task is
	 * created.
	 */
	private String url = "http://app.timetable.example/client/masjid/json_appdata.php";

    /**
     * Filled by GetAlarmJsonData.onPostExecute: the five prayer arrays come from entries 0 to 4 of
     * the "azan" array, and the five "_bj" arrays from entries 5 to 9, paired with the prayer
     * arrays by index.
     */
    JSONArray azanData = null;
    JSONArray azan_fajr = null;
    JSONArray azan_zuhr = null;
    JSONArray azan_asr = null;
    JSONArray azan_magrib = null;
    JSONArray azan_isha = null;
    JSONArray fajr_bj = null;
    JSONArray zuhr_bj = null;
    JSONArray asr_bj = null;
    JSONArray magrib_bj = null;
    JSONArray isha_bj = null;

	/**
	 * Holds the "appData" array from the last timetable response; only its first object is ever
	 * read.
	 */
	JSONArray jsonData = null;

	/**
	 * Keys read from the first "appData" object. Both timetable tasks read all fifteen before
	 * touching any view, so a single missing key leaves the whole screen unchanged.
	 */
	private static final String TAG_DATA = "appData";
	private static final String TAG_POPUP = "popup_msg";
    private static final String TAG_DATE = "greg_date";
    private static final String TAG_HIJRI_DATE = "hijri_date";
    private static final String TAG_SUNRISE = "sun";
    private static final String TAG_NOON = "noon";
    private static final String TAG_F1 = "f1";
    private static final String TAG_F2 = "f2";
    private static final String TAG_Z1 = "z1";
    private static final String TAG_Z2 = "z2";
    private static final String TAG_A1 = "a1";
    private static final String TAG_A2 = "a2";
    private static final String TAG_M1 = "m1";
    private static final String TAG_M2 = "m2";
    private static final String TAG_I1 = "i1";
    private static final String TAG_I2 = "i2";

    String openPopup;

    private AlarmManager alarmMgr;
    private PendingIntent alarmIntent;

    /**
     * sharedPreferences is the private "options" file (azan_dialog flag, sync_date, and the text
     * for each alarm id); preferences is the default settings file; editor2 edits only the default
     * file.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    SharedPreferences.Editor editor2;
    SharedPreferences preferences;

    /**
     * enable_auto_azan is read in onCreate. The five prayer flags and the daylight-saving flag are
     * written in GetAlarmJsonData.onPreExecute on the UI thread and read in its doInBackground to
     * build the query.
     */
    Boolean enable_auto_azan;
    Boolean enable_fajr_azan;
    Boolean enable_zuhr_azan;
    Boolean enable_asr_azan;
    Boolean enable_magrib_azan;
    Boolean enable_isha_azan;
    Boolean enable_daylight_saving;
    /**
     * Today's date as dd-MM-yyyy. It is compared with sync_date and is written back as sync_date
     * once every alarm has been scheduled.
     */
    String today;

    /**
     * The steps before the EXIT check run even for a launch that only closes the app, so the topic
     * subscription and the notification channel are set up on every launch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The subscription result is only logged: "Subscribing..." on success, "Subscription
        // failed!" otherwise. Nothing else waits on it.
        Log.d(TAG, "Subscribing to topic");
		FirebaseMessaging.getInstance().subscribeToTopic("AlhidayaCroydonMasjid")
				.addOnCompleteListener(new OnCompleteListener<Void>() {
					@Override
					public void onComplete(Task<Void> task) {
						String msg = "Subscribing...";
						if (!task.isSuccessful()) {
							msg = "Subscription failed!";
						}
						Log.d(TAG, msg);
					}
				});

        // Notification channels exist only from API 26. Creating a channel again with the same id
        // does not add a second channel, so running this on every launch is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create channel to show notifications.
            String channelId  = "alhidayacroydonmasjid";
            String channelName = "alhidayacroydonmasjid";
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_HIGH));
        }

		// Done with this instance of the app
		boolean exit = getIntent().getBooleanExtra("EXIT", false);
		// finish() only schedules the close, so return before the dialogs, sync and network
		// requests below.
		if (exit) {
			finish();
			return;
		}

		// editor is created here so that code run before setupAlarm or azanSetupDialog can still
		// write to "options".
		sharedPreferences = this.getSharedPreferences("options", MODE_PRIVATE);
		editor = sharedPreferences.edit();

		// "0" (also the default when the key is absent) means the question has never been
		// answered. Both dialog buttons store "1", so the dialog appears on one launch only.
		String azan_dialog = sharedPreferences.getString("azan_dialog", "0");
		if (Integer.valueOf(azan_dialog).equals(0)) {
			azanSetupDialog();
		}

        // auto_azan defaults to false. show() does not block, so a "Yes" to the dialog above takes
        // effect only here on a later launch, and the first alarm sync waits until then.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        enable_auto_azan = preferences.getBoolean("auto_azan", false);

        // Get the last azan sync date
        String sync_datetime = sharedPreferences.getString("sync_date", "0");
        // Get today
        Calendar cal = Calendar.getInstance();
        // Day and month are zero-padded to two digits, so the 7th of March formats as "07-03-"
        // followed by the four-digit year, the same form that sync_date stores.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        today = sdf.format(cal.getTime());

        // Alarms are synced at most once per calendar day, and only when auto adhan is on.
        // GetAlarmJsonData writes sync_date only once the alarms are set, so an offline or failed
        // fetch is tried again on the next launch.
        if (!sync_datetime.equals(today) && enable_auto_azan.equals(true)) {
            // Sync jamah times for auto adhan reminder
            getAlarmJsonFromServer();
        }

        // Get Timetable
		getJsonFromServer();

        // Swipes on the timetable area drive day navigation; see the listener below.
        View swipeView = findViewById(R.id.timeView);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // Pressing this icon reports android.R.id.home, which onOptionsItemSelected turns into
        // opening GridMenuActivity.
        toolbar.setNavigationIcon(R.drawable.baseline_menu_white_24);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        ImageButton btn_prevDay = findViewById(R.id.prevButton);
        btn_prevDay.setOnClickListener(this);
        ImageButton btn_nextDay = findViewById(R.id.nextButton);
        btn_nextDay.setOnClickListener(this);

        // Only three gestures have effects: swipe down reloads the current day and resets the
        // offset, swipe left moves forward one day, and swipe right moves back one day. The other
        // overrides only call super.
        swipeView.setOnTouchListener(new OnSwipeTouchListener(MainActivity.this) {
            public void onClick() {
                super.onClick();
            }
            public void onDoubleClick() {
                super.onDoubleClick();
            }
            public void onLongClick() {
                super.onLongClick();
            }
            public void onSwipeUp() {
                super.onSwipeUp();
            }
            public void onSwipeDown() {
                super.onSwipeDown();
                refreshAction();
            }
            public void onSwipeLeft() {
                super.onSwipeLeft();
                nextAction();
            }
            public void onSwipeRight() {
                super.onSwipeRight();
                prevAction();
            }
        });

		// The update check is independent of the timetable fetch; it runs as its own task and does
		// nothing when offline.
		checkForUpdate();
	}

    // Are we currently connected to the internet?
    public static boolean isNetworkAvailable(Context callerActivity) {
        // Static so any Context can use it; the caller passes the activity.
        ConnectivityManager connectivity = (ConnectivityManager) callerActivity.getSystemService(Context.CONNECTIVITY_SERVICE);

        // True only when an active network exists and reports itself connected; with no active
        // network the first check is false and the second call is skipped.
        return connectivity.getActiveNetworkInfo() != null && connectivity.getActiveNetworkInfo().isConnected();
    }

    @Override
    protected void onDestroy() {
        // The timetable may still be loading; its dialog must not outlive this activity
        if (pDialog != null) {
            pDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both branches fall through to super, so the method returns super's result even for items
        // it has handled.
        int id = item.getItemId();

        if (id == android.R.id.home) {
            startActivity(new Intent(this, GridMenuActivity.class));
        } else if (id == R.id.share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            // Shares a plain-text store link for this app through the system chooser.
            String shareBody = "https://play.google.com/store/apps/details?id=uk.co.norsanor.alhidayacroydonmasjid";
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

            startActivity(Intent.createChooser(sendIntent, "Share via"));
        }

        return super.onOptionsItemSelected(item);
    }

    public void refreshAction() {
        // The offset view is the only record of which day is shown, so resetting it to "0" keeps
        // later next and prev steps relative to today.
        TextView tv_offsetValue = findViewById(R.id.offsetValue);
        tv_offsetValue.setText("0");
        Toast.makeText(getApplicationContext(), "Refreshing Timetable...", Toast.LENGTH_LONG).show();
        // Without an offset parameter the endpoint serves the current day.
        url = "http://app.timetable.example/client/masjid/json_appdata.php";
        getJsonFromServerWithoutPopup();
    }

    public void nextAction() {
        Toast.makeText(getApplicationContext(), "Loading Next Day", Toast.LENGTH_SHORT).show();
        TextView tv_offsetValue = findViewById(R.id.offsetValue);
        try{
            // The current offset is parsed from the view's text. For example, "0" becomes 1 and
            // the request ends in "?offset=1".
            int offset = Integer.parseInt(tv_offsetValue.getText().toString());
            int new_offset = offset + 1;
            String new_offset_str = String.valueOf(new_offset);
            tv_offsetValue.setText(new_offset_str);
            url = "http://app.timetable.example/client/masjid/json_appdata.php?offset=" + new_offset_str;
        } catch (Exception e) {
            // If parsing fails, url keeps its previous value, and the fetch below still runs with
            // that address.
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Error!", Toast.LENGTH_LONG).show();
        }
        getJsonFromServerWithoutPopup();
    }

    public void prevAction() {
        Toast.makeText(getApplicationContext(), "Loading Previous Day", Toast.LENGTH_SHORT).show();
        TextView tv_offsetValue = findViewById(R.id.offsetValue);
        try{
            // Offsets may go below zero: "0" becomes -1 and the request ends in "?offset=-1".
            int offset = Integer.parseInt(tv_offsetValue.getText().toString());
            int new_offset = offset - 1;
            String new_offset_str = String.valueOf(new_offset);
            tv_offsetValue.setText(new_offset_str);
            url = "http://app.timetable.example/client/masjid/json_appdata.php?offset=" + new_offset_str;
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Error!", Toast.LENGTH_LONG).show();
        }
        getJsonFromServerWithoutPopup();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the view that was clicked; only the two navigation buttons are
        // registered here.
        switch(v.getId()) {
            case R.id.prevButton:
                prevAction();
                break;
            case R.id.nextButton:
                nextAction();
                break;
            default:
              break;
        }
    }

	public void getJsonFromServer() {
		// Used for the first load: the progress dialog is shown and the server may request a
		// popup. Offline, only a toast appears and no task starts.
		if (isNetworkAvailable(this)) {
			new GetJsonData().execute();
		} else {
			Toast.makeText(getApplicationContext(), "Can not connect to server!", Toast.LENGTH_LONG).show();
		}
	}

    public void getJsonFromServerWithoutPopup() {
        if (isNetworkAvailable(this)) {
            new GetJsonDataWithoutPopup().execute();
        } else {
            Toast.makeText(getApplicationContext(), "Can not connect to server!", Toast.LENGTH_LONG).show();
        }
    }

	public void azanSetupDialog() {
        // Both preference handles are set up again here so the button listeners, which run later,
        // have editors for the "options" file and for the default settings file.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        editor = sharedPreferences.edit();
        editor2 = preferences.edit();

        // Not cancelable, so the user has to choose Yes or No, and both choices record azan_dialog
        // as "1".
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);

		builder.setTitle("Adhan Reminder");
		builder.setMessage("Would you like to setup an automatic Adhan reminder?")
			.setCancelable(false)
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					startActivity(new Intent(MainActivity.this, AzanSetupActivity.class));
					// commit writes synchronously, so the "answered" flag is on disk before the
					// next launch reads it.
					editor.putString("azan_dialog", "1");
					editor.commit();
					// Set auto azan ON
					editor2.putBoolean("auto_azan", true);
					editor2.commit();
				}
			})
			.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
                    // Declining also marks the question as answered; the info dialog below points
                    // the user to the settings screen instead.
                    editor.putString("azan_dialog", "1");
					editor.commit();
					// Show info about Azan setup
					azanSetupInfoDialog();
					dialog.cancel();
				}
			});

		AlertDialog alert = builder.create();
		alert.show();
	}

    public void azanSetupInfoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);

        builder.setTitle("Adhan Reminder");
        // Dialog buttons dismiss the dialog by themselves, so "Go to Settings" only needs to start
        // the settings activity.
        builder.setMessage("You have decided to decline automatic adhan reminder. If you choose to change your mind, you can enable it on the settings menu of this App.")
                .setCancelable(false)
                .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setPositiveButton("Go to Settings", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startActivity(new Intent(MainActivity.this, SettingsActivity.class));
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: the activity finishes only after the user confirms.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);

        builder.setTitle("Exit");
        builder.setMessage("Do you really want to exit?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    public void getAlarmJsonFromServer() {
        // Offline, nothing happens and sync_date stays unchanged, so the sync is tried again on
        // the next launch.
        if (isNetworkAvailable(this)) {
            new GetAlarmJsonData().execute();
        }
    }

    /**
     * Fetches the alarm schedule and hands each entry to setupAlarm. sync_date is written only
     * when every entry has been processed.
     */
    private class GetAlarmJsonData extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Each prayer flag defaults to true and daylight saving defaults to false. They are
            // read here on the UI thread so that doInBackground only concatenates them.
            SharedPreferences settings_preferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);

            enable_fajr_azan = settings_preferences.getBoolean("key_auto_azan_fajr", true);
            enable_zuhr_azan = settings_preferences.getBoolean("key_auto_azan_zuhr", true);
            enable_asr_azan = settings_preferences.getBoolean("key_auto_azan_asr", true);
            enable_magrib_azan = settings_preferences.getBoolean("key_auto_azan_magrib", true);
            enable_isha_azan = settings_preferences.getBoolean("key_auto_azan_isha", true);
            enable_daylight_saving = settings_preferences.getBoolean("key_daylight_saving", false);

            Toast.makeText(getApplicationContext(), "Syncing Adhan Time...", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected JSONObject doInBackground(String... arg0) {
            // Each Boolean is concatenated as "true" or "false", for example
            // "fajr=true&zuhr=false", and daylight saving travels as the dst parameter.
            HttpHandler sh = new HttpHandler();
            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall("http://app.timetable.example/client/masjid/azan_alarm_data.php?fajr=" + enable_fajr_azan + "&zuhr=" + enable_zuhr_azan + "&asr=" + enable_asr_azan + "&magrib=" + enable_magrib_azan + "&isha=" + enable_isha_azan + "&dst=" + enable_daylight_saving);
            Log.e(TAG, "Response from url: " + jsonStr);

            // A null response or unparseable JSON leads to the null return at the end, which
            // onPostExecute treats as "do nothing".
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    return jsonObj;
                } catch (final JSONException e) {
                    Log.e(TAG, "Json parsing error: " + e.getMessage());
                    // Toasts need the UI thread, and doInBackground runs on a worker thread, so
                    // the message is posted with runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Something went wrong. Couldn't parse data.", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } else {
                Log.e(TAG, "Couldn't get data from server.");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Something went wrong. Couldn't get data from server.", Toast.LENGTH_LONG).show();
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);

            // No response means no alarms and no sync_date update, so the next launch retries.
            if (result == null) {
                return;
            }

            // A JSONException at any point stops the loops. Alarms already scheduled before it
            // stay, and sync_date is not written.
            try {
                // Main JSONArray
                azanData = result.getJSONArray("azan");

                // Child objects holding the azan time arrays
                JSONObject FajrObj = azanData.getJSONObject(0);
                // The "azan" array must hold at least ten objects, and each object at a fixed
                // index must carry its named array.
                JSONObject ZuhrObj = azanData.getJSONObject(1);
                JSONObject AsrObj = azanData.getJSONObject(2);
                JSONObject MagribObj = azanData.getJSONObject(3);
                JSONObject IshaObj = azanData.getJSONObject(4);

                azan_fajr = FajrObj.getJSONArray("fajr");
                azan_zuhr = ZuhrObj.getJSONArray("zuhr");
                azan_asr = AsrObj.getJSONArray("asr");
                azan_magrib = MagribObj.getJSONArray("magrib");
                azan_isha = IshaObj.getJSONArray("isha");

                // JAMAH Arrays
                JSONObject FajrBjObj = azanData.getJSONObject(5);
                JSONObject ZuhrBjObj = azanData.getJSONObject(6);
                JSONObject AsrBjObj = azanData.getJSONObject(7);
                JSONObject MagribBjObj = azanData.getJSONObject(8);
                JSONObject IshaBjObj = azanData.getJSONObject(9);

                // Each "_bj" array needs at least as many entries as its prayer array, because
                // entry i of both is read together in the loops below.
                fajr_bj = FajrBjObj.getJSONArray("fajr_bj");
                zuhr_bj = ZuhrBjObj.getJSONArray("zuhr_bj");
                asr_bj = AsrBjObj.getJSONArray("asr_bj");
                magrib_bj = MagribBjObj.getJSONArray("magrib_bj");
                isha_bj = IshaBjObj.getJSONArray("isha_bj");


                // FAJR
                for (int i=0; i < azan_fajr.length(); i++) {
                    // Each prayer gets its own id block: Fajr 1000+i, Zuhr 2000+i, Asr 3000+i,
                    // Magrib 4000+i, Isha 5000+i. The third Asr entry is therefore 3002. The
                    // blocks stay separate while each array has fewer than 1000 entries.
                    Integer id = 1000 + i;
                    String time = azan_fajr.getJSONObject(i).getString("time");
                    String begins_jamah = fajr_bj.getJSONObject(i).getString("bj");

                    // "time" is five colon-separated numbers: year, month (1 to 12), day, hour and
                    // minute. Each field is trimmed before parsing, so spaces around the colons
                    // are accepted.
                    String[] time_arr = time.split(":");
                    Integer year = Integer.valueOf(time_arr[0].trim());
                    Integer month = Integer.valueOf(time_arr[1].trim());
                    Integer day = Integer.valueOf(time_arr[2].trim());
                    Integer hour = Integer.valueOf(time_arr[3].trim());
                    Integer minute = Integer.valueOf(time_arr[4].trim());

                    // A later sync with the same id replaces this alarm rather than adding
                    // another, because setupAlarm uses the id as the PendingIntent request code.
                    setupAlarm(id, year, month, day, hour, minute, begins_jamah);
                }

                // ZUHR
                for (int i=0; i < azan_zuhr.length(); i++) {
                    Integer id = 2000 + i;
                    String time = azan_zuhr.getJSONObject(i).getString("time");
                    String begins_jamah = zuhr_bj.getJSONObject(i).getString("bj");

                    String[] time_arr = time.split(":");
                    Integer year = Integer.valueOf(time_arr[0].trim());
                    Integer month = Integer.valueOf(time_arr[1].trim());
                    Integer day = Integer.valueOf(time_arr[2].trim());
                    Integer hour = Integer.valueOf(time_arr[3].trim());
                    Integer minute = Integer.valueOf(time_arr[4].trim());

                    setupAlarm(id, year, month, day, hour, minute, begins_jamah);
                }

                // ASR
                for (int i=0; i < azan_asr.length(); i++) {
                    Integer id = 3000 + i;
                    String time = azan_asr.getJSONObject(i).getString("time");
                    String begins_jamah = asr_bj.getJSONObject(i).getString("bj");

                    String[] time_arr = time.split(":");
                    Integer year = Integer.valueOf(time_arr[0].trim());
                    Integer month = Integer.valueOf(time_arr[1].trim());
                    Integer day = Integer.valueOf(time_arr[2].trim());
                    Integer hour = Integer.valueOf(time_arr[3].trim());
                    Integer minute = Integer.valueOf(time_arr[4].trim());

                    setupAlarm(id, year, month, day, hour, minute, begins_jamah);
                }

                // MAGRIB
                for (int i=0; i < azan_magrib.length(); i++) {
                    Integer id = 4000 + i;
                    String time = azan_magrib.getJSONObject(i).getString("time");
                    String begins_jamah = magrib_bj.getJSONObject(i).getString("bj");

                    String[] time_arr = time.split(":");
                    Integer year = Integer.valueOf(time_arr[0].trim());
                    Integer month = Integer.valueOf(time_arr[1].trim());
                    Integer day = Integer.valueOf(time_arr[2].trim());
                    Integer hour = Integer.valueOf(time_arr[3].trim());
                    Integer minute = Integer.valueOf(time_arr[4].trim());

                    setupAlarm(id, year, month, day, hour, minute, begins_jamah);
                }

                // ISHA
                for (int i=0; i < azan_isha.length(); i++) {
                    Integer id = 5000 + i;
                    String time = azan_isha.getJSONObject(i).getString("time");
                    String begins_jamah = isha_bj.getJSONObject(i).getString("bj");

                    String[] time_arr = time.split(":");
                    Integer year = Integer.valueOf(time_arr[0].trim());
                    Integer month = Integer.valueOf(time_arr[1].trim());
                    Integer day = Integer.valueOf(time_arr[2].trim());
                    Integer hour = Integer.valueOf(time_arr[3].trim());
                    Integer minute = Integer.valueOf(time_arr[4].trim());

                    setupAlarm(id, year, month, day, hour, minute, begins_jamah);
                }

                // Update sync date
                editor.putString("sync_date", today);
                // editor here is the activity's "options" editor, which setupAlarm last recreated,
                // so sync_date lands in the same file that onCreate reads it from.
                editor.commit();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

	/**
	 * Loads the timetable for the current url behind a progress dialog, saves the Isha jamah time,
	 * and may open the popup screen.
	 */
	private class GetJsonData extends AsyncTask<String, String, JSONObject> {

        /**
         * These fields are initialised when the task is constructed, on the UI thread. They point
         * at the separate "times" file and hide the activity's fields of the same names inside
         * this class.
         */
        SharedPreferences sharedPreferences = getSharedPreferences("times", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog
			pDialog = new ProgressDialog(MainActivity.this, R.style.DialogTheme);
			// Not cancelable, so the dialog stays until onPostExecute or onDestroy dismisses it.
			pDialog.setMessage("Updating Timetable...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected JSONObject doInBackground(String... arg0) {
			// url is read at this point, so a navigation tap made before the request starts
			// changes which day is fetched.
			HttpHandler sh = new HttpHandler();
			// Making a request to url and getting response
			String jsonStr = sh.makeServiceCall(url);
			Log.e(TAG, "Response from url: " + jsonStr);

			if (jsonStr != null) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);

					return jsonObj;
				} catch (final JSONException e) {
					Log.e(TAG, "Json parsing error: " + e.getMessage());
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), "Something went wrong. Couldn't parse data.", Toast.LENGTH_LONG).show();
						}
					});
				}
			} else {
				Log.e(TAG, "Couldn't get data from server.");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "Something went wrong. Couldn't get data from server.", Toast.LENGTH_LONG).show();
					}
				});
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// The dismiss has to happen before the null check, otherwise a failed fetch would
			// leave the dialog on screen.
			super.onPostExecute(result);
			// Dismiss the progress dialog
			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}

			// The failure toast has already been posted from doInBackground.
			if (result == null) {
				return;
			}

			try {
				// Every key is read before any view is touched, so a missing key throws and leaves
				// all fields showing their previous values.
				jsonData = result.getJSONArray(TAG_DATA);

				// Only the first entry holds the day's data
				JSONObject o = jsonData.getJSONObject(0);

                // Read here and checked at the end; only the exact string "1" opens PopupActivity.
                String popup = o.getString(TAG_POPUP);
                String gregorian_date = o.getString(TAG_DATE);
                String hijri_date = o.getString(TAG_HIJRI_DATE);
                String sunrise = o.getString(TAG_SUNRISE);
                String noon = o.getString(TAG_NOON);
                String fajr_start = o.getString(TAG_F1);
                String fajr_jamah = o.getString(TAG_F2);
                String zuhr_start = o.getString(TAG_Z1);
                String zuhr_jamah = o.getString(TAG_Z2);
                String asr_start = o.getString(TAG_A1);
                String asr_jamah = o.getString(TAG_A2);
                String magrib_start = o.getString(TAG_M1);
                String magrib_jamah = o.getString(TAG_M2);
                String isha_start = o.getString(TAG_I1);
                String isha_jamah = o.getString(TAG_I2);

                // The greg_date and hijri_date views show the server's strings unchanged; nothing
                // is formatted on the device.
                TextView date = findViewById(R.id.greg_date);
                date.setText(gregorian_date);

                TextView hDate = findViewById(R.id.hijri_date);
                hDate.setText(hijri_date);

                TextView lSunrise = findViewById(R.id.sunrise);
				lSunrise.setText(sunrise);

				TextView lNoon = findViewById(R.id.zuhr);
				lNoon.setText(noon);

				TextView lFajr_start = findViewById(R.id.fajr_begins);
				lFajr_start.setText(fajr_start);
				TextView lFajr_jamah = findViewById(R.id.fajr_jamah);
				lFajr_jamah.setText(fajr_jamah);

				TextView lZuhr_start = findViewById(R.id.zuhr_begins);
				lZuhr_start.setText(zuhr_start);
				TextView lZuhr_jamah = findViewById(R.id.zuhr_jamah);
				lZuhr_jamah.setText(zuhr_jamah);

				TextView lAsr_start = findViewById(R.id.asr_begins);
				lAsr_start.setText(asr_start);
				TextView lAsr_jamah = findViewById(R.id.asr_jamah);
				lAsr_jamah.setText(asr_jamah);

				TextView lMagrib_start = findViewById(R.id.magrib_begins);
				lMagrib_start.setText(magrib_start);
				TextView lMagrib_jamah = findViewById(R.id.magrib_jamah);
				lMagrib_jamah.setText(magrib_jamah);

				TextView lIsha_start = findViewById(R.id.isha_begins);
				lIsha_start.setText(isha_start);
				TextView lIsha_jamah = findViewById(R.id.isha_jamah);
				lIsha_jamah.setText(isha_jamah);

                // Save Isha jamah time
                editor.putString("i2", isha_jamah);
                // apply writes asynchronously into the "times" file, not into "options", because
                // of the task's own editor field.
                editor.apply();

				// Open popup message
                if (popup.equals("1")) {
                    // Only this initial load can open the popup; swipes and buttons use the task
                    // below, which ignores the flag.
                    startActivity(new Intent(MainActivity.this, PopupActivity.class));
                }
			} catch (
					JSONException e) {
				e.printStackTrace();
			}
		}
	}

    /**
     * Same request and display as GetJsonData, but it never shows a dialog, never opens the popup,
     * and does not save the Isha time.
     */
    private class GetJsonDataWithoutPopup extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Prepare the progress dialog; it is not shown for this refresh
            pDialog = new ProgressDialog(MainActivity.this, R.style.DialogTheme);
            // The dialog is built and configured but never shown. It still becomes the shared
            // pDialog, so isShowing is false in onPostExecute and the dismiss is skipped.
            pDialog.setMessage("Updating Timetable...");
            pDialog.setCancelable(false);
        }

        @Override
        protected JSONObject doInBackground(String... arg0) {
            HttpHandler sh = new HttpHandler();
            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(url);
            Log.e(TAG, "Response from url: " + jsonStr);

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    return jsonObj;
                } catch (final JSONException e) {
                    Log.e(TAG, "Json parsing error: " + e.getMessage());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Something went wrong. Couldn't parse data.", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } else {
                Log.e(TAG, "Couldn't get data from server.");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Something went wrong. Couldn't get data from server.", Toast.LENGTH_LONG).show();
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // The isShowing check is needed here because this task's dialog was never shown.
            super.onPostExecute(result);
            // Dismiss the progress dialog
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }

            if (result == null) {
                return;
            }

            try {
                jsonData = result.getJSONArray(TAG_DATA);

                // Only the first entry holds the day's data
                JSONObject o = jsonData.getJSONObject(0);

                // The value is discarded, but the read stays: a response without the popup key
                // throws here and leaves the screen unchanged, just as in GetJsonData.
                o.getString(TAG_POPUP);
                String gregorian_date = o.getString(TAG_DATE);
                String hijri_date = o.getString(TAG_HIJRI_DATE);
                String sunrise = o.getString(TAG_SUNRISE);
                String noon = o.getString(TAG_NOON);
                String fajr_start = o.getString(TAG_F1);
                String fajr_jamah = o.getString(TAG_F2);
                String zuhr_start = o.getString(TAG_Z1);
                String zuhr_jamah = o.getString(TAG_Z2);
                String asr_start = o.getString(TAG_A1);
                String asr_jamah = o.getString(TAG_A2);
                String magrib_start = o.getString(TAG_M1);
                String magrib_jamah = o.getString(TAG_M2);
                String isha_start = o.getString(TAG_I1);
                String isha_jamah = o.getString(TAG_I2);

                TextView date = findViewById(R.id.greg_date);
                date.setText(gregorian_date);

                TextView hDate = findViewById(R.id.hijri_date);
                hDate.setText(hijri_date);

                TextView lSunrise = findViewById(R.id.sunrise);
                lSunrise.setText(sunrise);

                TextView lNoon = findViewById(R.id.zuhr);
                lNoon.setText(noon);

                TextView lFajr_start = findViewById(R.id.fajr_begins);
                lFajr_start.setText(fajr_start);
                TextView lFajr_jamah = findViewById(R.id.fajr_jamah);
                lFajr_jamah.setText(fajr_jamah);

                TextView lZuhr_start = findViewById(R.id.zuhr_begins);
                lZuhr_start.setText(zuhr_start);
                TextView lZuhr_jamah = findViewById(R.id.zuhr_jamah);
                lZuhr_jamah.setText(zuhr_jamah);

                TextView lAsr_start = findViewById(R.id.asr_begins);
                lAsr_start.setText(asr_start);
                TextView lAsr_jamah = findViewById(R.id.asr_jamah);
                lAsr_jamah.setText(asr_jamah);

                TextView lMagrib_start = findViewById(R.id.magrib_begins);
                lMagrib_start.setText(magrib_start);
                TextView lMagrib_jamah = findViewById(R.id.magrib_jamah);
                lMagrib_jamah.setText(magrib_jamah);

                TextView lIsha_start = findViewById(R.id.isha_begins);
                lIsha_start.setText(isha_start);
                TextView lIsha_jamah = findViewById(R.id.isha_jamah);
                lIsha_jamah.setText(isha_jamah);
            } catch (
                    JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Schedules one exact wake-up alarm that delivers OnAlarmReceive with the id as a string
     * extra, and stores begins_jamah in "options" under that same string so the two can be matched
     * later.
     */
    private void setupAlarm(int id, int year, int month, int day, int hour, int minute, String begins_jamah) {
        // These locals hide the activity fields alarmMgr and alarmIntent, so the fields are not
        // written here.
        AlarmManager alarmMgr = (AlarmManager)this.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(getBaseContext(), OnAlarmReceive.class);
        // For example, id 3002 becomes the extra "3002" and the preferences key "3002".
        String intentId= Integer.valueOf(id).toString();
        intent.putExtra("id", intentId);

        // The request code is the id, so each id gets its own PendingIntent and an equal one is
        // reused on the next sync. FLAG_UPDATE_CURRENT replaces its extras.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Calendar starts from now, and every field from day down to millisecond is then
        // overwritten. The lenient Calendar resolves them together when getTimeInMillis is called,
        // so setting the day before the month is fine.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, day);
        // You have to subtract 1 month in order to select the correct month which start from 0
        // 0 - January
        // 1 - February
        // 2 - March
        // 3 - April
        // 4 - May
        // 5 - June
        // 6 - July
        // 7 - August
        // 8 - September
        // 9 - October
        // 10 - November
        // 11 - December
        calendar.set(Calendar.MONTH, month - 1);
        // Month 3 becomes index 2 above. With hour 5 and minute 30 the alarm fires at 05:30:00.000
        // local time on that date.
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // RTC_WAKEUP uses wall-clock time and wakes the device; the AllowWhileIdle variant lets
        // the alarm fire during idle mode.
        alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);

        // Save Azan shared preferences
        editor = sharedPreferences.edit();
        // A fresh editor from "options" is made for every alarm and applied asynchronously. It
        // also becomes the editor that later writes sync_date.
        editor.putString(intentId, begins_jamah);
        editor.apply();
    }

	public void checkForUpdate() {
		// Silent when offline; no toast is shown, unlike the timetable fetch.
		if (isNetworkAvailable(this)) {
			new GetAppUpdate().execute();
		}
	}

	public void openUpdateDialog(String newVersion) {
		// Cancelable, so back or an outside tap dismisses it just like "Later".
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
		builder.setTitle("App Update Available");
		builder.setMessage("A new version (" + newVersion + ") of this app is available on Play Store.")
				.setCancelable(true)
				.setNegativeButton("Later", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				})
				.setPositiveButton("Update Now", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Opens the app's store listing with ACTION_VIEW.
						Intent viewIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse("https://play.google.com/store/apps/details?id=uk.co.norsanor.alhidayacroydonmasjid"));
						startActivity(viewIntent);
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Fetches the version the server advertises and shows the update dialog when it differs from
	 * the version string written in the code.
	 */
	private class GetAppUpdate extends AsyncTask<String, String, JSONObject> {
		/**
		 * Written in doInBackground and read in onPostExecute, which AsyncTask runs after the
		 * background step has finished.
		 */
		String jsonStr;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... arg0) {
			// Making a request to url and getting response
			HttpHandler sh = new HttpHandler();
			// Failures here are only logged; the posted runnables below are empty, so the user
			// sees nothing.
			jsonStr = sh.makeServiceCall("http://app.timetable.example/client/masjid/update_check.php");
			Log.e(TAG, "Response from url: " + jsonStr);

			if (jsonStr != null) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);

					return jsonObj;
				} catch (final JSONException e) {
					Log.e(TAG, "Json parsing error: " + e.getMessage());
					runOnUiThread(new Runnable() {
						@Override
						public void run() {

						}
					});
				}
			} else {
				Log.e(TAG, "Couldn't get data from server.");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
					}
				});
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);

			// Both checks must pass: jsonStr is null when there was no response, and result is
			// null when the response did not parse.
			if (jsonStr != null && result != null) {
				try {
					JSONObject o = result.getJSONArray("version").getJSONObject(0);

					// Any value other than exactly "1.4" opens the dialog. For example, "1.5"
					// opens it and passes "1.5" to the message, while "1.4" shows nothing.
					String version = o.getString("android");

					// Check App version
					if (!version.equals("1.4")) {
						openUpdateDialog(version);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
