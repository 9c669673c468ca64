/*
 * Plays a live video page inside a WebView that can switch to full screen. onCreate sets the
 * toolbar, then joins a VideoEnabledWebChromeClient, which swaps between a normal layout and a
 * video layout, to a callback that turns orientation, window flags and system UI on or off. An
 * inner WebViewClient shows a loading dialog while each page loads and replaces failed loads with
 * a bundled offline page. Before loading, a connectivity check picks between that offline page and
 * the live page. The lifecycle methods pause, resume and destroy the WebView alongside the
 * activity.
 */
package uk.co.norsanor.alhidayacroydonmasjid;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class LiveActivity extends AppCompatActivity {

    /**
     * The WebView, chrome client and view client are kept in fields so the lifecycle methods and
     * the client's callbacks can reach them after onCreate.
     */
    private VideoEnabledWebView webView;
    private VideoEnabledWebChromeClient webChromeClient;
    private InsideWebViewClient webViewClient;

    // Network Check
    public static boolean isNetworkAvailable(Context context) {
        // Returns false when there is no active network, because the null check short-circuits;
        // otherwise it returns whether that network is connected.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_live);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.baseline_arrow_back_white_24);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView textView = findViewById(R.id.custom_title);
        textView.setText("Live Video");

        // Save the web view
        webView = findViewById(R.id.webView);

        // Initialize the VideoEnabledWebChromeClient and set event handlers
        View nonVideoLayout = findViewById(R.id.nonVideoLayout);
        // Full-screen video is shown in this container, while nonVideoLayout holds the normal
        // page.
        ViewGroup videoLayout = findViewById(R.id.videoLayout);
        //noinspection all
        View loadingView = getLayoutInflater().inflate(R.layout.view_loading_video, null);
        // The chrome client receives both layouts, the inflated loading view and the WebView, so
        // it can move playback between them.
        webChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, loadingView, webView)
        {
            // Progress updates are ignored here; loading feedback comes from the dialog in
            // InsideWebViewClient.
            @Override
            public void onProgressChanged(WebView view, int progress) {
            }
        };
        // The chrome client calls this when video enters or leaves full screen.
        webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
            @Override
            public void toggledFullscreen(boolean fullscreen) {
                // Switch orientation, window flags and system UI with the full-screen state
                if (fullscreen) {
                    // Full screen forces landscape, hides the status bar and keeps the screen
                    // awake, each flag added with a bitwise OR so other window flags survive.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    //noinspection all
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    //noinspection all
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    // This check keeps the low-profile system UI call off platform versions older
                    // than Ice Cream Sandwich.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        //noinspection all
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                    }
                } else {
                    // Leaving full screen undoes each step: portrait orientation, the two flags
                    // cleared with AND NOT, and a visible system UI.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    //noinspection all
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    //noinspection all
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }
                }
            }
        });
        // The chrome client must be attached to the WebView for its full-screen callbacks to fire.
        webView.setWebChromeClient(webChromeClient);

        // Call private class InsideWebViewClient
        webViewClient = new InsideWebViewClient();
        // Creating the client also creates its ProgressDialog, so it must happen while the
        // activity is alive.
        webView.setWebViewClient(webViewClient);

        // Offline, a toast explains why and the bundled no_network page is loaded instead of the
        // live page.
        if (isNetworkAvailable(LiveActivity.this) == false) {
            Toast toast = Toast.makeText(this, "Internet connection is required to use this application.", Toast.LENGTH_LONG);
            toast.show();
            webView.loadUrl("file:///android_asset/no_network.html");
        } else {
            // Load website
            webView.loadUrl("http://app.vendor.example/client/clientapp/live.php");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The null check covers the case where onCreate did not reach the WebView lookup.
        if (webView != null) {
            webView.onPause();
            // pauseTimers pauses layout, parsing and JavaScript timers for every WebView in the
            // process, not just this one; onResume undoes it with resumeTimers.
            webView.pauseTimers();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
            webView.resumeTimers();
        }
    }

    @Override
    protected void onDestroy() {
        // A page still loading keeps its dialog shown. Dismiss it and destroy the web view, so
        // neither outlives the activity.
        webViewClient.pd.dismiss();
        // The WebView is destroyed before super.onDestroy so it is released while the activity's
        // window still exists.
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a loading dialog while each page loads and loads the offline page when the WebView
     * reports an error.
     */
    private class InsideWebViewClient extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // This overload reports errors for any request the page makes, so a failed
            // sub-resource also swaps the whole view to the offline page.
            webView.loadUrl("file:///android_asset/no_network.html");
        }

        //Set progress bar
        private ProgressDialog pd = new ProgressDialog(LiveActivity.this, R.style.DialogTheme);

        /**
         * Runs each time a new page begins loading, including the offline page, so the dialog
         * shows again for each one.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            //Set loading message
            pd.setMessage("Loading...");
            pd.show();
        }

        /**
         * Closes the dialog opened in onPageStarted once the page has finished loading.
         */
        @Override
        public void onPageFinished(WebView view, String url) {

            //Hide the loading dialog
            pd.dismiss();
            webView.getUrl();
        }

    }
}
