/*
 * Has no layout. onCreate asks for POST_NOTIFICATIONS at once, and the answer in
 * onRequestPermissionsResult decides only whether the grant is saved before MainActivity opens.
 */
package uk.co.norsanor.alhidayacroydonmasjid;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

/**
 * Asks for the notification permission. A grant is recorded as notification_permission 1 in
 * "options", so SplashActivity does not check again; either answer goes on to MainActivity.
 */
public class NotificationPermissionActivity extends AppCompatActivity {

    private static final int REQUEST_NOTIFICATION_PERMISSION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The result handler does not check this request code.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_NOTIFICATION_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty grantResults, which Android gives when the request is cancelled, counts as a
        // refusal, so notification_permission is left as it was.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getSharedPreferences("options", MODE_PRIVATE).edit().putInt("notification_permission", 1).commit();
        }

        // Both answers reach MainActivity, and finish drops this screen from the back stack.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
