/*
 * Opens WebPageActivity on about.php under PAGES_URL, titled About.
 */
package uk.co.norsanor.alhidayacroydonmasjid;

/**
 * The page about the mosque.
 */
public class AboutActivity extends WebPageActivity {

    public AboutActivity() {
        super("About", PAGES_URL + "about.php");
    }
}
