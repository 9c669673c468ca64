/*
 * Fetches a URL's body as text for callers off the main thread, using one connection per call that
 * is disconnected on every path.
 */
package uk.co.norsanor.alhidayacroydonmasjid;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Makes the HTTP GET requests of the background tasks.
 */
public class HttpHandler {

    private static final String TAG = HttpHandler.class.getSimpleName();

    /**
     * Returns the response body of a GET request to reqUrl, or null on any failure, an error
     * status included.
     */
    public String makeServiceCall(String reqUrl) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(reqUrl).openConnection();
            conn.setRequestMethod("GET");
            // On an error status, getInputStream throws, which lands in the catch and makes the
            // method return null.
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Each line gets '\n' back, so a body without a final newline gains one.
                sb.append(line).append('\n');
            }
            reader.close();
            return sb.toString();
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        } finally {
            if (conn != null) {
                // This runs on success and on failure, after the return value has been computed.
                conn.disconnect();
            }
        }
        return null;
    }
}
