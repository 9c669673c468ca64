/*
 * Opens WebPageActivity on radio.php under PAGES_URL, titled Radio.
 */
package uk.co.norsanor.alhidayacroydonmasjid;

/**
 * The mosque's radio page.
 */
public class RadioActivity extends WebPageActivity {

    public RadioActivity() {
        super("Radio", PAGES_URL + "radio.php");
    }
}
