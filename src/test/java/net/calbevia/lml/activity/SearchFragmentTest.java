package net.calbevia.lml.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import app.resources.ViewIds;

import net.calbevia.lml.ServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest extends ServerTest {

    private static void search(MainActivity activity, String number) {
        Toolbar toolbar = activity.findViewById(ViewIds.toolbar);
        SearchView searchView = (SearchView) toolbar.getMenu().findItem(ViewIds.action_search).getActionView();
        searchView.setQuery(number, false);
        activity.findViewById(ViewIds.searchButton).performClick();
    }

    @Test
    public void looksNumberUpAndShowsCard() throws Exception {
        MainActivity activity = startMain();
        TextView name = activity.findViewById(ViewIds.resultName);
        search(activity, "0945551234");
        waitUntil(() -> "Loan Offers".contentEquals(name.getText()));

        assertEquals("Loan Offers", name.getText().toString());
        assertEquals("Telemarketing", ((TextView) activity.findViewById(ViewIds.resultDetail)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.harasserText).getVisibility());
    }
}
