/*
 * Checks SplashActivity's routing and NotificationPermissionActivity by building each under
 * Robolectric. It then reads which screen the application started next and what was written to
 * notification_permission in the options preferences. Each test starts with the permission not
 * granted and the preferences empty, so a 0 from recordedPermission means nothing was written.
 */
package uk.co.norsanor.alhidayacroydonmasjid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Launch routing, the notification message and the notification permission. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private int recordedPermission() {
        // 0 is returned when the key is missing.
        return app.getSharedPreferences("options", Context.MODE_PRIVATE).getInt("notification_permission", 0);
    }

    private String nextScreen() {
        // Takes and removes the oldest started intent. If none was started, the null intent makes
        // this throw.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void launchWithoutPermissionAsksForIt() {
        // Splash finishes itself once it has routed.
        assertTrue(Robolectric.buildActivity(SplashActivity.class).setup().get().isFinishing());
        // With neither the grant nor a record, Splash sends the user to the permission screen.
        assertEquals(NotificationPermissionActivity.class.getName(), nextScreen());
        // Nothing is recorded until the user answers.
        assertEquals(0, recordedPermission());
    }

    @Test
    public void launchWithPermissionRecordsItAndOpensMain() {
        // The permission is granted at system level but not recorded, so Splash records 1 itself
        // and goes to MainActivity.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(MainActivity.class.getName(), nextScreen());
        assertEquals(1, recordedPermission());
    }

    @Test
    public void recordedPermissionIsNotCheckedAgain() {
        // The record alone is enough: the permission is not granted here, yet Splash goes straight
        // to MainActivity.
        app.getSharedPreferences("options", Context.MODE_PRIVATE).edit().putInt("notification_permission", 1).commit();
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(MainActivity.class.getName(), nextScreen());
    }

    @Test
    public void notificationMessageShowsDialogThenMain() {
        // The title and body extras mark a launch from a notification.
        Intent intent = new Intent(app, SplashActivity.class).putExtra("title", "Eid").putExtra("body", "Salah at 8:00");
        Robolectric.buildActivity(SplashActivity.class, intent).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Notificatiion", shadowOf(dialog).getTitle().toString());
        // The message is the title and body joined by a newline.
        assertEquals("Eid\nSalah at 8:00", shadowOf(dialog).getMessage().toString());
        // While the dialog is open, no screen has started.
        assertNull(shadowOf(app).getNextStartedActivity());

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling runs any work the click posted before the next screen is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), nextScreen());
    }

    @Test
    public void permissionGrantIsRecordedAndGoesOn() {
        NotificationPermissionActivity activity = Robolectric.buildActivity(NotificationPermissionActivity.class).setup().get();
        // onCreate asked for exactly this one permission.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // Calls the result handler directly, with the request code onCreate used, as the system
        // would after its dialog.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, recordedPermission());
        assertEquals(MainActivity.class.getName(), nextScreen());
        // isFinishing is true because finish ran after startActivity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionRefusalGoesOnAndRecordsNothing() {
        NotificationPermissionActivity activity = Robolectric.buildActivity(NotificationPermissionActivity.class).setup().get();
        // A refusal goes down the same path with PERMISSION_DENIED.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{PackageManager.PERMISSION_DENIED});
        // Refusal writes nothing, so the default 0 is read.
        assertEquals(0, recordedPermission());
        // A refusal still goes on to MainActivity.
        assertEquals(MainActivity.class.getName(), nextScreen());
        assertTrue(activity.isFinishing());
    }
}
