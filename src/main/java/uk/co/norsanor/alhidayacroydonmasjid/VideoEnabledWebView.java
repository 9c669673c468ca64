/*
 * Adds no behaviour to WebView. The two-argument constructor is the one layout inflation calls,
 * which lets this class be declared in XML.
 */
package uk.co.norsanor.alhidayacroydonmasjid;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The live screen's WebView, whose video VideoEnabledWebChromeClient can show full screen.
 */
public class VideoEnabledWebView extends WebView {

    public VideoEnabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
