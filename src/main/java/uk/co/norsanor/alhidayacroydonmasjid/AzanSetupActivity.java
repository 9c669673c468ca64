/*
 * A screen with no layout that only resets the daily alarm sync and then hands over to
 * MainActivity.
 */
package uk.co.norsanor.alhidayacroydonmasjid;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Sets the adhan alarms up now. MainActivity syncs them once a day, so this forgets today's
 * sync_date and brings a new MainActivity to the top, whose sync then runs with the current
 * switches.
 */
public class AzanSetupActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // commit writes synchronously, so sync_date is gone before MainActivity starts and reads
        // it.
        getSharedPreferences("options", MODE_PRIVATE).edit().remove("sync_date").commit();

        // As GridMenuActivity's exit button does, FLAG_ACTIVITY_CLEAR_TOP closes the screens above
        // MainActivity and MainActivity itself, which starts again.
        Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mainIntent);
        // finish keeps this blank screen off the back stack.
        finish();
    }
}
