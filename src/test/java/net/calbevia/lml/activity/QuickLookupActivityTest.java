/*
 * Checks the text QuickLookupActivity shows when it is started with a process-text intent.
 * shownText builds the activity with the given intent, runs it through Robolectric's setup to a
 * resumed state, and reads the query view's text.
 */
package net.calbevia.lml.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import app.resources.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuickLookupActivityTest {

    private static String shownText(Intent intent) {
        QuickLookupActivity activity = Robolectric.buildActivity(QuickLookupActivity.class, intent).setup().get();
        return ((TextView) activity.findViewById(ViewIds.activity_quick_lookup_query)).getText().toString();
    }

    @Test
    public void showsSelectedText() {
        Intent intent = new Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain")
                .putExtra(Intent.EXTRA_PROCESS_TEXT, "0912345678");
        assertEquals("Searching for: 0912345678", shownText(intent));
    }

    @Test
    public void keepsLayoutTextWithoutSelection() {
        // Without the selected-text extra, the query view must keep the text the layout gives it,
        // so the expected value is read from the string resource rather than written out.
        String layoutText = RuntimeEnvironment.getApplication().getString(net.calbevia.lml.R.string.quick_lookup_no_text);
        assertEquals(layoutText, shownText(new Intent(Intent.ACTION_PROCESS_TEXT)));
    }
}
