package uk.co.norsanor.alhidayacroydonmasjid;

/**
 * The mosque's page of the names of Allah.
 */
public class NamesActivity extends WebPageActivity {

    public NamesActivity() {
        super("Names", PAGES_URL + "names.php");
    }
}
