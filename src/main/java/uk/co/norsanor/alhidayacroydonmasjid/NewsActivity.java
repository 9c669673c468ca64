package uk.co.norsanor.alhidayacroydonmasjid;

/**
 * The mosque's news page.
 */
public class NewsActivity extends WebPageActivity {

    public NewsActivity() {
        super("News", PAGES_URL + "news.php");
    }
}
