/*
 * Opens WebPageActivity titled Message on a popup page given as a full URL of its own, not one
 * under PAGES_URL.
 */
package uk.co.norsanor.alhidayacroydonmasjid;

/**
 * The mosque's popup message, opened by MainActivity when the day's data says there is one.
 */
public class PopupActivity extends WebPageActivity {

    public PopupActivity() {
        super("Message", "http://app.timetable.example/client/masjid/popup.php");
    }
}
