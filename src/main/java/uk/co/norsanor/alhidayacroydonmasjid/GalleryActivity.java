/*
 * Opens WebPageActivity on gallery.php under PAGES_URL, with the title Gallery.
 */
package uk.co.norsanor.alhidayacroydonmasjid;

/**
 * The mosque's picture gallery page.
 */
public class GalleryActivity extends WebPageActivity {

    public GalleryActivity() {
        super("Gallery", PAGES_URL + "gallery.php");
    }
}
