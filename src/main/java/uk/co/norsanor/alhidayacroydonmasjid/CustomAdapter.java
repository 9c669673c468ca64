/*
 * Adds nothing to SimpleAdapter: the constructor passes every argument through unchanged, so rows
 * bind exactly as SimpleAdapter binds them.
 */
package uk.co.norsanor.alhidayacroydonmasjid;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * Binds the timetables' rows: each key of from fills the view of the same position in to.
 */
public class CustomAdapter extends SimpleAdapter {

    public CustomAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
    }
}
