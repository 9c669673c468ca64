package uk.co.norsanor.alhidayacroydonmasjid;

/**
 * The mosque's zakat page.
 */
public class ZakatActivity extends WebPageActivity {

    /**
     * Opens WebPageActivity on zakat.php under PAGES_URL, titled Zakat.
     */
    public ZakatActivity() {
        super("Zakat", PAGES_URL + "zakat.php");
    }
}
