/*
 * Shows the Ramadan timetable in a list, fetched from a web service as JSON. onCreate sets up the
 * toolbar and the list, and starts a GetJsonData task only when a network is connected. The task
 * parses each timetable entry into a HashMap on a worker thread and collects it in the shared
 * timesList field. It also posts the title, Eid salah and fitr texts to the UI thread. When the
 * task finishes, the task binds timesList to the ListView. With no network nothing is fetched, and
 * the empty view stays visible.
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

public class RamadanTimesActivity extends AppCompatActivity
{
    /**
     * Raw response body, kept in a field by the background task; it stays null if the service call
     * fails.
     */
    String jsonStr;

    /**
     * Filled on the worker thread in doInBackground and read only in onPostExecute, after the
     * filling is done.
     */
    ArrayList<HashMap<String, String>> timesList;
    ListView list;

    /**
     * Returns false when there is no active network at all, since getActiveNetworkInfo returns
     * null in that case, and also when a network exists but is not connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ramadan_times);

        // Custom toolbar
        Toolbar myToolbar = findViewById(R.id.toolbar);
        myToolbar.setNavigationIcon(R.drawable.baseline_arrow_back_white_24);
        setSupportActionBar(myToolbar);

        // Hide the default title; a custom title view is used instead
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView title = findViewById(R.id.custom_title);
        title.setText("Ramadhan Timetable");

        timesList = new ArrayList<>();
        list = findViewById(R.id.listView);

        View emptyView = findViewById(R.id.empty);
        // The empty view is shown while the list has no adapter or an empty one, so it covers both
        // the offline case and a failed fetch.
        list.setEmptyView(emptyView);

        if (isNetworkAvailable(this))
        {
            // The task takes no arguments; it uses its own url field.
            new GetJsonData().execute();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's back arrow arrives as the home item and just closes this screen.
        if (item.getItemId() == android.R.id.home)
            finish();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Async task class to get json by making HTTP call
     */
    private class GetJsonData extends AsyncTask<String, String, JSONObject> {

        private String url = "http://app.example/client/masjid/ramadan_times_json.php";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected JSONObject doInBackground(String... arg0) {

            // The rest of the method runs on a background thread, so it must not touch views
            // directly.
            HttpHandler sh = new HttpHandler();

            // Making a request to url and getting response
            jsonStr = sh.makeServiceCall(url);

            Log.e(TAG, "Response from url: " + jsonStr);

            if (jsonStr != null) {
                try {
                    String title;

                    JSONObject jsonObject = new JSONObject(jsonStr);

                    JSONArray jsonArray = jsonObject.getJSONArray("times");

                    for (int i = 0; i < jsonArray.length(); i++) {

                        // Each array element is one string whose fields are joined by "--". For
                        // example, "1--12 Mar--Tue--05:10--18:05" gives serial 1, date 12 Mar, day
                        // Tue, sehri 05:10 and iftar 18:05.
                        String strData = jsonArray.getString(i);

                        String[] dataArray = strData.split("--");

                        // tmp hash map for single timetable data
                        HashMap<String, String> timeTable = new HashMap<>();

                        timeTable.put("serial", dataArray[0]);
                        timeTable.put("date", dataArray[1]);
                        timeTable.put("day", dataArray[2]);
                        timeTable.put("sehri", dataArray[3]);
                        timeTable.put("iftar", dataArray[4]);

                        timesList.add(timeTable);

                    }
                    // These keys are read after the loop, so a parsing error in any row also stops
                    // the header texts.
                    title = jsonObject.getString("title");

                    final String eid_salah = jsonObject.getString("eid_salah");
                    final String fitr = jsonObject.getString("fitr");

                    // The views can only be changed on the main thread, so the three header texts
                    // are posted there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TextView tv1 = findViewById(R.id.ramadan_title);
                            tv1.setText(title);

                            TextView tv2 = findViewById(R.id.eid_salah);
                            tv2.setText(eid_salah);

                            TextView tv3 = findViewById(R.id.fitr);
                            tv3.setText(fitr);
                        }
                    });


                } catch (final JSONException e) {
                    Log.e(TAG, "Json parsing error: " + e.getMessage());
                }

            } else {
                Log.e(TAG, "Couldn't get data from server.");
            }

            // The result is unused; onPostExecute reads the timesList field instead.
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);

            // The key array and the view id array pair up by position, so "serial" goes to
            // R.id.serial, and so on, for each row.
            CustomAdapter adapter = new CustomAdapter(
                    RamadanTimesActivity.this, timesList,
                    R.layout.row_listview_ramadan, new String[]{"serial", "date", "day", "sehri","iftar"},
                    new int[]{R.id.serial, R.id.date, R.id.day, R.id.sehri, R.id.iftar});

            list.setAdapter(adapter);
        }

    }
}
