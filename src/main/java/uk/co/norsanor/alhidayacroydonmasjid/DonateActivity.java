/*
 * Opens WebPageActivity on donate.php under PAGES_URL, titled Donate.
 */
package uk.co.norsanor.alhidayacroydonmasjid;

/**
 * The mosque's donation page.
 */
public class DonateActivity extends WebPageActivity {

    public DonateActivity() {
        super("Donate", PAGES_URL + "donate.php");
    }
}
