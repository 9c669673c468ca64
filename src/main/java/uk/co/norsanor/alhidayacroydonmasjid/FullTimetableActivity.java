/*
 * Shows one month of timetable rows fetched as JSON over HTTP in a list, with the month's name in
 * a header. onCreate builds the views and an empty list, then starts the inner AsyncTask only if a
 * connection is up. The task's background step downloads and parses the response into the shared
 * timesList and month fields. Its UI-thread step then binds those rows to the ListView through
 * CustomAdapter. Without a connection the task never runs and the list's empty view stays on
 * screen.
 */
package uk.co.norsanor.alhidayacroydonmasjid;

import static android.content.ContentValues.TAG;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FullTimetableActivity extends AppCompatActivity {

    /**
     * One map per timetable row, keyed by the JSON field names plus "day". The background step
     * appends to it and onPostExecute hands it to the adapter.
     */
    ArrayList<HashMap<String, String>> timesList;
    TextView date;
    ListView list;
    /**
     * Raw response text, written by the background step; it stays null when the request returned
     * nothing.
     */
    String jsonStr;

    // Network Check
    public static boolean isNetworkAvailable(Context context) {
        // Returns false when there is no active network, because the null check short-circuits;
        // otherwise it returns whether that network reports itself connected.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_full_timetable);
        Toolbar toolbar = findViewById(R.id.toolbar);

        toolbar.setNavigationIcon(R.drawable.baseline_arrow_back_white_24);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView textView = findViewById(R.id.custom_title);
        textView.setText("Full Timetable");

        date = findViewById(R.id.date);

        // Created here, before the task starts, so the background loop has a list to append to.
        timesList = new ArrayList<HashMap<String, String>>();
        list = findViewById(R.id.listView);

        View empty = findViewById(R.id.empty);
        // The list shows this view while it has no adapter or no rows, which covers the offline
        // case and a failed fetch.
        list.setEmptyView(empty);

        // The task runs only when a network is present; no retry is made here when the connection
        // comes back later.
        if (isNetworkAvailable(FullTimetableActivity.this) == true) {
            //Call async task to fetch timetable
            new GetJsonData().execute();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's back arrow arrives with the home id and closes this screen; the item is
        // still passed to the superclass afterwards.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Async task class to get json by making HTTP call
     */
    private class GetJsonData extends AsyncTask<String, String, JSONObject> {

        private String url = "http://app.vendor.example/client/clientapp/full_timetable_json.php";

        /**
         * Placeholder text that onPostExecute shows in the date header when the request fails or
         * "month" cannot be read.
         */
        String month = "-------";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            // Creating service handler class instance
            HttpHandler httpHandler = new HttpHandler();

            //Making a request to url and getting response
            jsonStr = httpHandler.makeServiceCall(url);

            // Logs the whole response, or "null" when the call failed, at error level.
            Log.e(TAG, "Response from url: " + jsonStr);

            if (jsonStr != null) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);

                    //Getting month and the JSON Array node
                    month = jsonObject.getString("month");
                    // "month" is read before "times", so a response with a good month but a bad
                    // times array still updates the header.
                    JSONArray
                            times = jsonObject.getJSONArray("times");

                    //looping through all the time nodes

                    for (int i = 0; i < times.length(); i++) {
                        JSONObject t2 = times.getJSONObject(i);
                        // The day number comes from the row's position, not from the JSON; index 0
                        // gives "1" and index 29 gives "30".
                        String day = String.valueOf(i + 1);
                        // getString throws JSONException when a key is absent. That ends the loop,
                        // and rows added before it stay in timesList.
                        String f1 = t2.getString("f1");
                        String f2 = t2.getString("f2");
                        String z1 = t2.getString("z1");
                        String z2 = t2.getString("z2");
                        String a1 = t2.getString("a1");
                        String a2 = t2.getString("a2");
                        String m1 = t2.getString("m1");
                        String m2 = t2.getString("m2");
                        String i1 = t2.getString("i1");
                        String i2 = t2.getString("i2");
                        String sun = t2.getString("sun");

                        // tmp hashMap for single time
                        HashMap<String, String> times1 = new HashMap<>();

                        //adding each child node to HashMap key => value
                        times1.put("day", day);
                        times1.put("f1", f1);
                        times1.put("f2", f2);
                        times1.put("z1", z1);
                        times1.put("z2", z2);
                        times1.put("a1", a1);
                        times1.put("a2", a2);
                        times1.put("m1", m1);
                        times1.put("m2", m2);
                        times1.put("i1", i1);
                        times1.put("i2", i2);
                        times1.put("sun", sun);

                        // adding time to timesList
                        timesList.add(times1);
                    }
                } catch (final JSONException e) {
                    Log.e(TAG, "Json parsing error: " + e.getMessage());
                }
            } else {
                Log.e(TAG, "Couldn't get data from server.");
            }
            // The result is always null; onPostExecute reads the fields filled above instead.
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);

            // onPostExecute runs on the UI thread, so the views can be touched here after the
            // background parse has finished.
            date.setText(month);

            //updating list view
            CustomAdapter adapter = new CustomAdapter(FullTimetableActivity.this,
                    timesList, R.layout.row_listview_full_time,
                    new String[]{"day", "f1", "f2", "z1", "z2", "a1", "a2", "m1", "m2", "i1", "i2"}, new int[]{R.id.day, R.id.f1, R.id.f2, R.id.z1, R.id.z2, R.id.a1, R.id.a2, R.id.m1, R.id.m2, R.id.i1, R.id.i2});
            // The adapter pairs the keys and view ids by position, so "day" goes to R.id.day, "f1"
            // to R.id.f1 and so on; both arrays must keep the same order and length.
            list.setAdapter(adapter);
        }
    }
}
