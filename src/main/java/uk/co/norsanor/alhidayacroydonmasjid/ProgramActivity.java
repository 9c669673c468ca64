/*
 * Opens WebPageActivity on programmes.php under PAGES_URL, with the title Programmes.
 */
package uk.co.norsanor.alhidayacroydonmasjid;

/**
 * The mosque's programmes page.
 */
public class ProgramActivity extends WebPageActivity {

    public ProgramActivity() {
        super("Programmes", PAGES_URL + "programmes.php");
    }
}
