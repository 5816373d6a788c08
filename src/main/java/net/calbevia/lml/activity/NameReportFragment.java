/*
 * Fetches name reports from a server and shows them in a list, or shows a status message when
 * there are none or the request fails. onCreateView binds the views, and onActivityCreated builds
 * an HTTP client from the stored device id and sends one asynchronous GET. The response handler
 * turns the JSON "reports" array into NameReport objects and gives the list to a new adapter. The
 * progress bar is hidden in onFinish, and onDetach cancels pending requests and drops the list.
 */
package net.calbevia.lml.activity;

import adapters.NameReportAdapter;
import models.NameReport;
import app.network.DeviceUtils;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import net.calbevia.lml.MyApplication;

import org.json.JSONArray;
import org.json.JSONObject;

public class NameReportFragment extends Fragment {
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private AppCompatTextView statusText;
    private AsyncHttpClient httpClient;
    /**
     * Created only by a successful response with at least one report, so it is null before that
     * and again after onDetach.
     */
    private ArrayList nameReports;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds.fragment_name_report, container, false);

        recyclerView = rootView.findViewById(ViewIds.fragment_name_report_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        progressBar = rootView.findViewById(ViewIds.fragment_name_report_progressBar);
        statusText = rootView.findViewById(ViewIds.fragment_name_report_statusText);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);

        // Application preferences
        SharedPreferences prefs = getActivity().getSharedPreferences("device_id.xml", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);

        // Get device GUID
        String uid = prefs.getString("guid", "NOT_SET");
        // Get device phone number
        String subNum = prefs.getString("sub_number", "NOT_SET");

        // A new client is built on each onActivityCreated call. The stored guid goes out in the
        // "X-ID" header; when nothing was saved, it and the stored number both fall back to
        // "NOT_SET".
        httpClient = new AsyncHttpClient();
        httpClient.setConnectTimeout(15000); // 15 seconds
        httpClient.setResponseTimeout(30000); // 30 seconds
        httpClient.addHeader("X-ID", uid);
        // On Android 10 (Q) and later, the user agent is built from the stored number alone; older
        // versions also pass the Context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            httpClient.setUserAgent(DeviceUtils.buildUserAgentForQ(subNum));
        } else {
            httpClient.setUserAgent(DeviceUtils.buildUserAgent(getContext(), subNum));
        }
        // Zero retries means a failed request goes straight to onFailure instead of being sent
        // again.
        httpClient.setMaxRetriesAndTimeout(0, 500); // Disable retries

        // The request is tied to getContext(), which is what lets cancelRequests(getContext(),
        // true) in onDetach find and cancel it.
        httpClient.get(getContext(), MyApplication.nameReportsUrl, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                // optJSONArray returns null when "reports" is missing or is not an array, and that
                // case falls into the same branch as an empty array.
                JSONArray reports = json.optJSONArray("reports");

                if (reports != null && reports.length() > 0) {
                    nameReports = new ArrayList();

                    for (int i = 0; i < reports.length(); i++) {
                        JSONObject item = reports.optJSONObject(i);

                        NameReport newReport = new NameReport();
                        // optString gives "" for a missing key, and optInt gives 0 for a missing
                        // status_id.
                        newReport.setNumber(item.optString("number"));
                        newReport.setName(item.optString("name"));
                        newReport.setStatusId(item.optInt("status_id"));
                        // isNull is true for both a missing key and a JSON null, so both cases
                        // store an empty comment.
                        newReport.setComment(item.isNull("comment") ? "" : item.optString("comment"));

                        nameReports.add(newReport);
                    }

                    showReports();
                } else { // Empty data
                    showStatus(StringIds.nothing_to_show);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // This variant handles failures that came with a JSON body. It shows the generic
                // status and toasts the exception's own message.
                showStatus(StringIds.error_generic);
                Toast.makeText(getContext(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
                // This variant handles failures whose body was not JSON. The generic text is used
                // for both the status and the toast.
                showStatus(StringIds.error_generic);
                Toast.makeText(getContext(), StringIds.error_generic, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                // onFinish follows both success and failure, so the progress bar comes down either
                // way.
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onDetach() {
        if (httpClient != null) {
            // Passing true lets requests already running be interrupted, not just queued ones.
            httpClient.cancelRequests(getContext(), true);
            httpClient = null;
        }

        if (nameReports != null) {
            nameReports.clear();
            nameReports = null;
        }

        super.onDetach();
    }

    /**
     * Takes a string resource id. The RecyclerView keeps whatever visibility the layout gives it.
     */
    private void showStatus(int resId) {
        statusText.setText(resId);
        statusText.setVisibility(View.VISIBLE);
    }

    private void showReports() {
        recyclerView.setVisibility(View.VISIBLE);
        // The adapter receives the list itself, so clearing it in onDetach empties the data the
        // adapter holds.
        recyclerView.setAdapter(new NameReportAdapter(nameReports));
    }
}
