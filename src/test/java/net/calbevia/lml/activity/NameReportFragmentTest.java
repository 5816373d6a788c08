/*
 * Checks the name reports screen against the lookup server, seeding reports through its HTTP API
 * as different devices. reportName posts a form with the device id in the X-ID header. open reuses
 * the history test's helper, then waits further for rows or the status text. The tests cover the
 * listed reports with their status and comment, a device with no reports, and an address where the
 * request fails.
 */
package net.calbevia.lml.activity;

import static net.calbevia.lml.activity.HistoryFragmentTest.texts;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.StringIds;
import app.resources.ViewIds;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;

import net.calbevia.lml.MyApplication;
import net.calbevia.lml.R;
import net.calbevia.lml.ServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NameReportFragmentTest extends ServerTest {

    private static void reportName(String device, String number, String name) throws Exception {
        // Talks to the server directly rather than through the app, so the reports exist before
        // the activity asks for them.
        HttpURLConnection post = (HttpURLConnection) new URL(server.url() + "/api/reportname").openConnection();
        post.setRequestMethod("POST");
        post.setRequestProperty("X-ID", device);
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            // Only the name is URL-encoded. The number is sent as it stands, which is enough for
            // digits.
            out.write(("name=" + URLEncoder.encode(name, "UTF-8") + "&number=" + number).getBytes("UTF-8"));
        }
        // getResponseCode sends the request and waits for the answer, so a non-200 answer fails
        // the test at the seeding step.
        assertEquals(200, post.getResponseCode());
    }

    /**
     * The JSON handler parses the answer on a thread of its own and posts the result after onFinish
     * has hidden the progress bar, so this waits for the rows or the status text.
     */
    private static RecyclerView open(MainActivity activity) throws Exception {
        RecyclerView list = HistoryFragmentTest.open(activity, ViewIds.nameReportFragment,
                ViewIds.fragment_name_report_progressBar, ViewIds.fragment_name_report_recyclerView);
        waitUntil(() -> list.getChildCount() > 0 || statusText(activity).getVisibility() == View.VISIBLE);
        return list;
    }

    private static TextView statusText(MainActivity activity) {
        return activity.findViewById(ViewIds.fragment_name_report_statusText);
    }

    @Test
    public void listsReportedNamesWithStatus() throws Exception {
        reportName(DEVICE_ID, "0912345678", "Ahmed");
        // Three devices report "Work": the server removes it and accepts their reports.
        for (String device : new String[]{DEVICE_ID, "device-2", "device-3"}) {
            reportName(device, "0912345678", "Work");
        }
        MainActivity activity = startMain();
        RecyclerView list = open(activity);

        // Work was reported after Ahmed and is listed first. Its accepted report carries the
        // comment, while Ahmed's pending one hides the comment view.
        assertEquals(Arrays.asList("Work", "Ahmed"), texts(list, R.id.reportName));
        assertEquals(Arrays.asList("Accepted", "Pending"), texts(list, R.id.reportStatus));
        assertEquals("name removed", texts(list, R.id.reportComment).get(0));
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.reportComment).getVisibility());
        assertEquals(View.GONE, statusText(activity).getVisibility());
    }

    @Test
    public void noReportsShowsNothingToShow() throws Exception {
        // Only the guid changes, and the subscriber number stays as registerDevice set it, so the
        // server has no reports for this id.
        RuntimeEnvironment.getApplication().getSharedPreferences("device_id.xml", Context.MODE_PRIVATE).edit()
                .putString("guid", "device-without-reports").commit();
        MainActivity activity = startMain();
        open(activity);

        assertEquals(activity.getString(StringIds.nothing_to_show), statusText(activity).getText().toString());
        assertEquals(View.VISIBLE, statusText(activity).getVisibility());
    }

    @Test
    public void serverDownShowsError() throws Exception {
        // The test relies on nothing listening on port 9 of the loopback address, so the request
        // fails and the screen shows the generic error.
        MyApplication.nameReportsUrl = "http://127.0.0.1:9/api/namereports";
        MainActivity activity = startMain();
        open(activity);

        assertEquals(activity.getString(StringIds.error_generic), statusText(activity).getText().toString());
        assertEquals(View.VISIBLE, statusText(activity).getVisibility());
    }
}
