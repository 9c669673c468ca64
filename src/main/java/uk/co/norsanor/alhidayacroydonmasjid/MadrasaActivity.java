/*
 * Madrasa screen: four buttons, each opening a fixed web page such as fees, the application form,
 * the yearly calendar or events, through the system's ACTION_VIEW handler. The activity is the
 * click listener for all four, and the toolbar's back arrow closes it.
 */
package uk.co.norsanor.alhidayacroydonmasjid;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Serves as the click listener for its own buttons, so each button needs both a registration in
 * onCreate and a branch in onClick.
 */
public class MadrasaActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_madrasa);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.baseline_arrow_back_white_24);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView textView = findViewById(R.id.custom_title);
        textView.setText("Madrasa Timetable");

        // Each button id must exist in activity_madrasa, or findViewById returns null and
        // setOnClickListener throws.
        Button feeBtn = findViewById(R.id.madrasa_fee);
        feeBtn.setOnClickListener(this);

        Button applicationFormBtn = findViewById(R.id.application_form);
        applicationFormBtn.setOnClickListener(this);

        Button yearlyCalendarBtn = findViewById(R.id.yearly_calendar);
        yearlyCalendarBtn.setOnClickListener(this);

        Button madrasaBtn = findViewById(R.id.madrasa);
        madrasaBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The clicked view's id decides which address opens; an id matching no branch does
        // nothing.
        int id = view.getId();

        if (id == R.id.madrasa_fee) {
            // ACTION_VIEW hands the page to whichever app handles http links. With no such app,
            // startActivity throws, and nothing here catches it.
            Intent feeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.mosque.example/madressa-fees"));
            startActivity(feeIntent);
        } else if (id == R.id.application_form) {
            Intent applicationFormIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.mosque.example/s/Admissioncondeshon.pdf"));
            startActivity(applicationFormIntent);
        } else if (id == R.id.yearly_calendar) {
            Intent calendarIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.mosque.example/madrasa-calendar"));
            startActivity(calendarIntent);
        } else if (id == R.id.madrasa) {
            Intent madrasaIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.mosque.example/madrasa-events"));
            startActivity(madrasaIntent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's home arrow finishes this screen; the superclass still receives the item.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
