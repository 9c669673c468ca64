/*
 * Main menu screen: a grid of image buttons, each sending the user to one feature of the app.
 * onCreate registers the activity itself as the click listener for every button. onClick then
 * picks the target by the clicked view's id. Most buttons start another activity of this app,
 * three open web pages through an ACTION_VIEW intent, and the exit button returns to MainActivity
 * with an exit flag. The toolbar's home icon closes this screen through onOptionsItemSelected.
 */
package uk.co.norsanor.alhidayacroydonmasjid;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Acts as the single click listener for every button, so a new button needs both a
 * setOnClickListener call in onCreate and a matching branch in onClick.
 */
public class GridMenuActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call below, or each lookup returns null.
        setContentView(R.layout.grid_menu);

        // Each button is looked up by its layout id and wired to this activity. An id missing from
        // the layout makes findViewById return null, and setOnClickListener then throws.
        ImageButton timetableBtn = findViewById(R.id.timeButton);
        timetableBtn.setOnClickListener(this);

        ImageButton newsButton = findViewById(R.id.newsButton);
        newsButton.setOnClickListener(this);

        ImageButton madrasaBtn = findViewById(R.id.madrasaButton);
        madrasaBtn.setOnClickListener(this);

        ImageButton radioBtn = findViewById(R.id.radioBtn);
        radioBtn.setOnClickListener(this);

        ImageButton programBtn = findViewById(R.id.programBtn);
        programBtn.setOnClickListener(this);

        ImageButton galleryButton = findViewById(R.id.galleryBtn);
        galleryButton.setOnClickListener(this);

        ImageButton qiblaButton = findViewById(R.id.qiblaButton);
        qiblaButton.setOnClickListener(this);

        ImageButton zakatButton = findViewById(R.id.zakatButton);
        zakatButton.setOnClickListener(this);

        ImageButton liveButton = findViewById(R.id.liveButton);
        liveButton.setOnClickListener(this);

        ImageButton duasButton = findViewById(R.id.duasButton);
        duasButton.setOnClickListener(this);

        ImageButton namesButton = findViewById(R.id.namesButton);
        namesButton.setOnClickListener(this);

        ImageButton aboutBtn = findViewById(R.id.aboutButton);
        aboutBtn.setOnClickListener(this);

        ImageButton donateButton = findViewById(R.id.donateButton);
        donateButton.setOnClickListener(this);

        ImageButton soupBtn = findViewById(R.id.soupButton);
        soupBtn.setOnClickListener(this);

        ImageButton ramadanButton = findViewById(R.id.ramadanButton);
        ramadanButton.setOnClickListener(this);

        // Three buttons open outside web addresses rather than app screens, such as the mosque's
        // social pages and website.
        ImageButton fbButton = findViewById(R.id.fbButton);
        fbButton.setOnClickListener(this);

        ImageButton twitterButton = findViewById(R.id.ttButton);
        twitterButton.setOnClickListener(this);

        ImageButton siteButton = findViewById(R.id.websiteButton);
        siteButton.setOnClickListener(this);

        ImageButton settingsButton = findViewById(R.id.settingsButton);
        settingsButton.setOnClickListener(this);

        ImageButton closeButton = findViewById(R.id.exitButton);
        closeButton.setOnClickListener(this);

        // The toolbar is set up after the buttons. Its navigation icon is the home drawable, and
        // tapping it is reported to onOptionsItemSelected as android.R.id.home.
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.baseline_home_white_24);
        setSupportActionBar(toolbar);
        // The built-in title is hidden so that the custom TextView below supplies the heading.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView textView = findViewById(R.id.custom_title);
        textView.setText("Main Menu");
    }

    @Override
    public void onClick(View view) {
        // The dispatch compares the clicked view's id against each button id in turn; an id
        // matching no branch does nothing.
        int id = view.getId();

        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.timeButton) {
            // Each in-app branch builds an explicit intent for one activity class and starts it on
            // top of this menu, which stays in the back stack.
            Intent fullTimetableIntent = new Intent(GridMenuActivity.this, FullTimetableActivity.class);
            startActivity(fullTimetableIntent);
        } else if (id == R.id.radioBtn) {
            Intent radioIntent = new Intent(GridMenuActivity.this, RadioActivity.class);
            startActivity(radioIntent);
        } else if (id == R.id.madrasaButton) {
            Intent madrasaActivityIntent = new Intent(GridMenuActivity.this, MadrasaActivity.class);
            startActivity(madrasaActivityIntent);
        } else if (id == R.id.soupButton) {
            Intent soupKitchenIntent = new Intent(GridMenuActivity.this, SoupKitchenActivity.class);
            startActivity(soupKitchenIntent);
        } else if (id == R.id.programBtn) {
            Intent programIntent = new Intent(GridMenuActivity.this, ProgramActivity.class);
            startActivity(programIntent);
        } else if (id == R.id.qiblaButton) {
            Intent qiblaIntent = new Intent(GridMenuActivity.this, QiblaActivity.class);
            startActivity(qiblaIntent);
        } else if (id == R.id.galleryBtn) {
            Intent pictureGalleryIntent = new Intent(GridMenuActivity.this, GalleryActivity.class);
            startActivity(pictureGalleryIntent);
        } else if (id == R.id.zakatButton) {
            Intent zakatIntent = new Intent(GridMenuActivity.this, ZakatActivity.class);
            startActivity(zakatIntent);
        } else if (id == R.id.liveButton) {
            Intent liveIntent = new Intent(GridMenuActivity.this, LiveActivity.class);
            startActivity(liveIntent);
        } else if (id == R.id.duasButton) {
            Intent duasIntent = new Intent(GridMenuActivity.this, DuasActivity.class);
            startActivity(duasIntent);
        } else if (id == R.id.namesButton) {
            Intent namesIntent = new Intent(GridMenuActivity.this, NamesActivity.class);
            startActivity(namesIntent);
        } else if (id == R.id.newsButton) {
            Intent newsIntent = new Intent(GridMenuActivity.this, NewsActivity.class);
            startActivity(newsIntent);
        } else if (id == R.id.donateButton) {
            Intent donateIntent = new Intent(GridMenuActivity.this, DonateActivity.class);
            startActivity(donateIntent);
        } else if (id == R.id.ramadanButton) {
            Intent ramadanTimesIntent = new Intent(GridMenuActivity.this, RamadanTimesActivity.class);
            startActivity(ramadanTimesIntent);
        } else if (id == R.id.aboutButton) {
            Intent aboutIntent = new Intent(GridMenuActivity.this, AboutActivity.class);
            startActivity(aboutIntent);
        } else if (id == R.id.fbButton) {
            // ACTION_VIEW with an https Uri lets the system choose an app that can show the page.
            // If none is installed, startActivity throws ActivityNotFoundException, which is not
            // caught here.
            Intent fbIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplemosque"));
            startActivity(fbIntent);
        } else if (id == R.id.ttButton) {
            Intent twitterIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/examplemosque"));
            startActivity(twitterIntent);
        } else if (id == R.id.websiteButton) {
            Intent websiteIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.mosque.example/"));
            startActivity(websiteIntent);
        } else if (id == R.id.settingsButton) {
            Intent settingsIntent = new Intent(GridMenuActivity.this, SettingsActivity.class);
            startActivity(settingsIntent);
        } else if (id == R.id.exitButton) {
            // The application context is used, so the intent does not depend on this activity.
            Intent mainMenuIntent = new Intent(getApplicationContext(), MainActivity.class);
            // CLEAR_TOP finishes every activity above an existing MainActivity in the task, this
            // menu included, and brings MainActivity to the front.
            mainMenuIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The boolean extra "EXIT" set to true is what tells the receiving MainActivity that
            // this launch came from the exit button.
            mainMenuIntent.putExtra("EXIT", true);
            startActivity(mainMenuIntent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's home icon finishes this menu; the superclass still receives the item
        // afterwards.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
