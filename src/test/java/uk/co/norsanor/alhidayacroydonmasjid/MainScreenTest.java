/*
 * Drives MainActivity under Robolectric with no active network, covering the first-run adhan
 * question and its follow-up dialogs, the home and share menu items, the exit confirmation, the
 * EXIT extra, and the day offset moved by swipes and buttons. Each test builds a fresh activity.
 * Dialog answers go through click, which drains the main looper so that the screen start or dialog
 * that results is recorded before the assertions read it. nextScreen takes one intent off the
 * application's queue of started activities on each call. swipe is package-visible so that
 * ServerJobsTest can reuse it.
 */
package uk.co.norsanor.alhidayacroydonmasjid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Offline: the adhan question, share, exit, and the day navigation's gestures. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * The application Robolectric gives the activities, so its shadow records the screens they
     * start and its default preferences are the ones they write.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void offline() {
        // Runs before each test so that MainActivity starts without a connection; the toast
        // checked first in yesToAdhanQuestionSetsItUp depends on it.
        MenuTest.goOffline();
    }

    private static void click(AlertDialog dialog, int button) {
        // AlertDialog hands a button click to its listener through a Handler message, so until the
        // main looper is idled the listener's effect (a started screen, a further dialog) has not
        // happened yet.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String nextScreen() {
        // getNextStartedActivity removes the intent it returns, so each call sees the next start;
        // if nothing was started this fails with a NullPointerException rather than an assertion
        // message.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void yesToAdhanQuestionSetsItUp() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The toast shows that the activity noticed the missing network before asking anything.
        assertEquals("Can not connect to server!", ShadowToast.getTextOfLatestToast());
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Adhan Reminder", shadowOf(question).getTitle().toString());

        click(question, AlertDialog.BUTTON_POSITIVE);
        assertEquals(AzanSetupActivity.class.getName(), nextScreen());
        // Besides opening the setup screen, Yes stores auto_azan true in the default preferences,
        // which is what suppresses the question on the next launch.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("auto_azan", false));

        // Answered once, the question is not asked again.
        ShadowAlertDialog.reset();
        // Preferences persist within one test, so this second launch sees the stored answer; reset
        // first clears the recorded dialog so a null below means this launch showed none.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void noToAdhanQuestionPointsToSettings() {
        Robolectric.buildActivity(MainActivity.class).setup();
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        // No starts nothing, and this null check has to come before any nextScreen call, which
        // would throw on an empty queue.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("auto_azan", false));

        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        // Declining opens a second dialog whose positive button leads to settings, so the user is
        // told where to turn the adhan on later.
        assertTrue(shadowOf(info).getMessage().toString().startsWith("You have decided to decline"));
        click(info, AlertDialog.BUTTON_POSITIVE);
        assertEquals(SettingsActivity.class.getName(), nextScreen());
    }

    @Test
    public void menuIconOpensMenuAndShareOffersStoreLink() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // android.R.id.home is the action bar's home item, which here opens the grid menu rather
        // than going back.
        shadowOf(main).clickMenuItem(android.R.id.home);
        assertEquals(GridMenuActivity.class.getName(), nextScreen());

        shadowOf(main).clickMenuItem(R.id.share);
        // Share wraps an ACTION_SEND intent in a chooser, so the text is read from the chooser's
        // EXTRA_INTENT and not from the chooser itself.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=uk.co.norsanor.alhidayacroydonmasjid",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void exitAsksFirstAndExitExtraCloses() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Back does not finish at once; it only raises the confirmation dialog.
        main.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you really want to exit?", shadowOf(exit).getMessage().toString());
        // The negative answer dismisses the dialog and leaves the activity running, so a second
        // back press must ask again.
        click(exit, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());
        main.onBackPressed();
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());

        // EXIT true is what GridMenuActivity's exit button sends (see MenuTest); MainActivity
        // finishes already during setup when it receives it.
        Intent fromMenu = new Intent(app, MainActivity.class).putExtra("EXIT", true);
        assertTrue(Robolectric.buildActivity(MainActivity.class, fromMenu).setup().get().isFinishing());
    }

    /**
     * Sends one drag of (dx, dy) from (300, 300) as DOWN, a MOVE at the halfway point and UP, 20
     * ms apart and sharing down time t. For example, swipe(v, -400, 0) gives DOWN at x 300, MOVE
     * at x 100 and UP at x -100, a leftward swipe.
     */
    static void swipe(View view, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300 + dx / 2, 300 + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 300 + dx, 300 + dy, 0));
    }

    @Test
    public void gesturesAndButtonsMoveTheDay() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView offset = main.findViewById(R.id.offsetValue);
        View timeView = main.findViewById(R.id.timeView);

        // A leftward swipe raises the offset by one day, as nextButton does; a rightward one
        // lowers it again.
        swipe(timeView, -400, 0);
        assertEquals("1", offset.getText().toString());
        swipe(timeView, -400, 0);
        assertEquals("2", offset.getText().toString());
        swipe(timeView, 400, 0);
        assertEquals("1", offset.getText().toString());
        // A short or upward movement is no day change; a downward swipe goes back to today.
        swipe(timeView, -50, 0);
        swipe(timeView, 0, -400);
        assertEquals("1", offset.getText().toString());
        // The small horizontal part does not stop this from counting as a downward swipe, which
        // resets the offset from 1 straight to 0.
        swipe(timeView, 40, 400);
        assertEquals("0", offset.getText().toString());

        // The buttons step one day at a time, and the offset goes negative for days before today.
        main.findViewById(R.id.prevButton).performClick();
        assertEquals("-1", offset.getText().toString());
        main.findViewById(R.id.nextButton).performClick();
        assertEquals("0", offset.getText().toString());
    }
}
