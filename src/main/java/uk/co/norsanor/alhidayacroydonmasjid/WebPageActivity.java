/*
 * Base for the section screens. A subclass fixes a title and a URL through the constructor, and
 * onCreate builds the toolbar and WebView, then loads either that URL or the bundled no_network
 * page. A WebViewClient switches to no_network on any load error, and the toolbar's back arrow
 * closes the screen through onOptionsItemSelected.
 */
package uk.co.norsanor.alhidayacroydonmasjid;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * A screen that shows one page of the mosque's server in a WebView under the toolbar, as
 * LiveActivity does; offline, the bundled no_network page. Each section screen gives its title and
 * URL.
 */
public abstract class WebPageActivity extends AppCompatActivity {

    /** The folder of the section pages, beside live.php. */
    static final String PAGES_URL = "http://app.vendor.example/client/clientapp/";

    private final String title;
    private final String url;

    /**
     * Android creates activities through a public no-argument constructor, so each subclass needs
     * one that calls this. title and url stay fixed for the screen's life.
     */
    protected WebPageActivity(String title, String url) {
        this.title = title;
        this.url = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_page);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // Once the toolbar is the support action bar, a tap on this icon arrives in
        // onOptionsItemSelected as android.R.id.home.
        toolbar.setNavigationIcon(R.drawable.baseline_arrow_back_white_24);
        setSupportActionBar(toolbar);
        // The built-in title is turned off, and the text goes to custom_title instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView textView = findViewById(R.id.custom_title);
        textView.setText(title);

        final WebView webView = findViewById(R.id.webView);
        // Setting any WebViewClient also keeps followed links inside this WebView instead of
        // handing them to a browser.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Any error reported for the page or for one of its resources replaces what is
                // shown with the offline page.
                webView.loadUrl("file:///android_asset/no_network.html");
            }
        });

        // This check only decides the first load; a network lost later reaches onReceivedError.
        if (!LiveActivity.isNetworkAvailable(this)) {
            Toast.makeText(this, "Internet connection is required to use this application.", Toast.LENGTH_LONG).show();
            webView.loadUrl("file:///android_asset/no_network.html");
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // After finish, the default handling still runs and its result is returned.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
