/*
 * Opens WebPageActivity on duas.php under PAGES_URL, titled Duas.
 */
package uk.co.norsanor.alhidayacroydonmasjid;

/**
 * The mosque's duas page.
 */
public class DuasActivity extends WebPageActivity {

    public DuasActivity() {
        super("Duas", PAGES_URL + "duas.php");
    }
}
