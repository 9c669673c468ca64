/*
 * Opens WebPageActivity on soup_kitchen.php under PAGES_URL, with the title Soup Kitchen.
 */
package uk.co.norsanor.alhidayacroydonmasjid;

/**
 * The mosque's soup kitchen page.
 */
public class SoupKitchenActivity extends WebPageActivity {

    public SoupKitchenActivity() {
        super("Soup Kitchen", PAGES_URL + "soup_kitchen.php");
    }
}
