/*
 * Entry screen that either shows a notification message or routes onward. When the launch intent
 * carries a "body" extra, it shows that text in a dialog whose OK button opens MainActivity.
 * Otherwise, on Android 13 and later, it checks a cached flag in the "options" preferences. If the
 * flag is unset, it opens NotificationPermissionActivity, unless the permission is already
 * granted; then it stores 1 and opens MainActivity. Below Android 13, or once the flag is 1, it
 * goes straight to MainActivity.
 */
package uk.co.norsanor.alhidayacroydonmasjid;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

public class SplashActivity extends AppCompatActivity {

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();

        // The "body" extra alone decides the popup path; the title may be absent.
        if (bundle != null && bundle.getString("body") != null) {

            String title = bundle.getString("title");
            String message = bundle.getString("body");

            openNotificationPopup(title, message);
        }
        else {

            sharedPreferences = getSharedPreferences("options", MODE_PRIVATE);
            // 0 means the permission has not yet been seen as granted. Once 1 is stored, later
            // launches skip the check entirely.
            int notification_permission = sharedPreferences.getInt("notification_permission", 0);

            Intent intent;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (notification_permission == 0) {
                    if (has_notification_permission()) {
                        editor = sharedPreferences.edit();
                        editor.putInt("notification_permission", 1);
                        // commit writes the flag synchronously, before this activity finishes.
                        editor.commit();

                        intent = new Intent(this, MainActivity.class);
                    } else {
                        intent = new Intent(this, NotificationPermissionActivity.class);
                    }
                } else {
                    intent = new Intent(this, MainActivity.class);
                }
            }
            else {
                intent = new Intent(this, MainActivity.class);
            }
            startActivity(intent);
            // Finishing keeps the splash screen out of the back stack.
            finish();
        }
    }

    public boolean has_notification_permission() {
        // POST_NOTIFICATIONS is a runtime permission only from Android 13 onward, which is why the
        // caller checks it only on those versions.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                == PackageManager.PERMISSION_GRANTED;
    }

    public void openNotificationPopup(String title, String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
        builder.setTitle("Notificatiion");
        // The title line is added only when a title exists. For example, title "Update" and
        // message "Hi" give "Update\nHi", while a null title gives just "Hi".
        builder.setMessage((title != null ? title + "\n" : "") + message)
                .setCancelable(false)
                .setNegativeButton("OK",
                        new DialogInterface.OnClickListener() {
                            // Closing the splash here as well means it does not stay under
                            // MainActivity after the popup is dismissed.
                            public void onClick(DialogInterface dialog, int id) {

                                // Open home activity
                                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                                startActivity(intent);
                                finish();

                                dialog.cancel();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
