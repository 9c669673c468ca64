/*
 * Opens WebPageActivity on qibla.php under PAGES_URL, with the title Qibla.
 */
package uk.co.norsanor.alhidayacroydonmasjid;

/**
 * The mosque's qibla direction page.
 */
public class QiblaActivity extends WebPageActivity {

    public QiblaActivity() {
        super("Qibla", PAGES_URL + "qibla.php");
    }
}
