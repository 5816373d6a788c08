/*
 * Looks up a phone number with a remote service and shows the returned names in a list, with a
 * progress bar while the request runs. search() normalizes the number, builds three codes from a
 * stored sub number or from device data, and sends a GET through the shared AsyncHttpClient. Its
 * handler fills the shared results list, wraps it in a new ArrayAdapter and passes it to
 * setResultAdapter; a failure becomes one error row plus a snackbar. The client is built in
 * onActivityCreated, so searches depend on it, and onCreate also listens for a "premium_request"
 * fragment result that starts another search. A long-press menu copies one or all rows or reports
 * a name through reportName.
 */
package net.calbevia.lml.activity;

import app.resources.LayoutIds;
import app.resources.RawIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import app.network.DeviceUtils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentResultListener;
import androidx.navigation.Navigation;
import androidx.preference.PreferenceManager;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import net.calbevia.lml.MyApplication;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResultFragment extends Fragment {

    private final String TAG = SearchResultFragment.class.getSimpleName();

    /**
     * Created in onActivityCreated and shared by search, reportName, the connectivity probe and
     * cancelSearch. Each of these sets its own timeouts on it, and those timeouts stay in place
     * for whichever request comes next.
     */
    private AsyncHttpClient httpClient;
    /**
     * Raw list of strings behind the current adapter. Responses clear and refill it rather than
     * replace it, onDestroyView sets it to null, and every writer recreates it when it is null.
     */
    private List results = new ArrayList();
    private FirebaseCrashlytics crashlytics;
    /**
     * Set from the "trial" argument on each search. onSuccess reads it to skip saving points, and
     * the context menu reads it to block reporting the last row.
     */
    private boolean trialSearch = false;
    /**
     * subNumber comes from preferences, and "NOT_SET" there selects the device-based code
     * builders. normalizedNumber holds the last accepted number, which reportName sends.
     * errorMessage is written by the failure handlers, and an empty value means no status was
     * mapped to a message.
     */
    private String subNumber, normalizedNumber, errorMessage = "";
    private SearchView searchView;
    private Snackbar snackbar;
    private ListView listView;
    private ProgressBar progressBar;

    /**
     * Posts the name together with the last normalized number, using a 15 s connect and 30 s
     * response timeout that stay on the shared client. onStart shows an indefinite snackbar that
     * the result snackbar replaces. A JSON body with "status" true counts as sent; a false value
     * or a missing key counts as failed.
     */
    private void reportName(String name) {
        crashlytics.log("rptN");
        httpClient.setConnectTimeout(15000);
        httpClient.setResponseTimeout(30000);
        RequestParams requestParams = new RequestParams();
        requestParams.put("name", name);
        requestParams.put("number", normalizedNumber);
        httpClient.post(getContext(), MyApplication.reportNameUrl, requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Feedback is shown only while the fragment is resumed, so a report that finishes
                // after the user leaves shows nothing.
                if (isResumed()) showSnackbar(StringIds.report_failed, false);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                // This overload receives failures whose body was not parsed as a JSON object.
                if (isResumed()) showSnackbar(StringIds.error_unexpected, false);
            }

            @Override
            public void onStart() {
                showSnackbar(StringIds.reporting, true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (isResumed()) {
                    if (response.optBoolean("status", false)) {
                        showSnackbar(StringIds.report_sent, false);
                    } else {
                        showSnackbar(StringIds.report_failed, false);
                    }
                }
            }
        });
    }

    private void setResultAdapter(ArrayAdapter adapter) {
        crashlytics.log("SRF: set adapter to view");
        // An IllegalStateException is retried every 1000 ms for as long as isAdded() holds, with no
        // cap on the number of attempts. Any other exception is reported and not retried.
        try {
            listView.setAdapter(adapter);
        } catch (IllegalStateException e) {
            // Retry later while the fragment is still attached
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        setResultAdapter(adapter);
                    }
                }
            }, 1000);
        } catch (Exception e) {
            // Any other exception produces a generic snackbar and is recorded to Crashlytics; it
            // is not retried.
            showSnackbar(StringIds.error_unexpected, false);
            crashlytics.recordException(e);
        }
    }

    /**
     * Dismisses the visible snackbar before making a new one, so this helper keeps at most one on
     * screen. requireActivity throws once the fragment is detached, which is why most asynchronous
     * callers check isResumed or getActivity first.
     */
    private void showSnackbar(int stringIdRes, boolean isIndefinite) {
        if (snackbar != null && snackbar.isShown()) snackbar.dismiss();
        if (isIndefinite) {
            snackbar = Snackbar.make(requireActivity().findViewById(android.R.id.content), stringIdRes, Snackbar.LENGTH_INDEFINITE);
        } else {
            snackbar = Snackbar.make(requireActivity().findViewById(android.R.id.content), stringIdRes, Snackbar.LENGTH_LONG);
        }
        snackbar.show();
    }

    /**
     * Swaps the list and the progress bar. Visibility is set at once and set again when the
     * animation ends, while alpha fades over the platform's short animation time. For example,
     * showLoading(true) sets the list to GONE and fades the bar in to alpha 1. The loading flag is
     * also copied into MainActivity.rotateRequested, which the back callback reads.
     */
    private void showLoading(final boolean loading) {
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        listView.setVisibility(loading ? View.GONE : View.VISIBLE);
        // setListener replaces any earlier listener on this view's animator, so the end listener
        // applies the value from the latest call only.
        listView.animate().setDuration(shortAnimTime).alpha(loading ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                listView.setVisibility(loading ? View.GONE : View.VISIBLE);
            }
        });
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        progressBar.animate().setDuration(shortAnimTime).alpha(loading ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
            }
        });
        // The cast requires the host activity to be MainActivity; any other host throws
        // ClassCastException.
        MainActivity activity = (MainActivity) requireActivity();
        activity.rotateRequested = loading;
    }

    /**
     * Builds the HTTP client before the first search. It reads the ids from the device_id.xml
     * preferences, where a missing value becomes "NOT_SET", and then searches the "number"
     * argument if one is present.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i(TAG, "onActivityCreated");
        SharedPreferences sharedPref = requireContext().getSharedPreferences("device_id.xml", Context.MODE_MULTI_PROCESS);
        results = new ArrayList();
        httpClient = new AsyncHttpClient();
        // With zero retries each failure reaches onFailure once; the 500 ms value only matters
        // between retries.
        httpClient.setMaxRetriesAndTimeout(0, 500);
        // These headers go on every request this client sends, including reports and the
        // connectivity probe.
        httpClient.addHeader("X-ID", sharedPref.getString("guid", "NOT_SET"));
        httpClient.addHeader("X-SSID", sharedPref.getString("ssaid", "NOT_SET"));
        subNumber = sharedPref.getString("sub_number", "NOT_SET");
        final String USER_AGENT;
        // The user agent is built without a Context on API 29 and later, and with one on older
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            USER_AGENT = DeviceUtils.buildUserAgentForQ(subNumber);
        } else {
            USER_AGENT = DeviceUtils.buildUserAgent(getContext(), subNumber);
        }
        httpClient.setUserAgent(USER_AGENT);
        if (getActivity() != null && getArguments() != null) {
            search(requireContext(), getArguments().getString("number"));
        } else {
            Log.e(TAG, "onActivityCreated: No activity or NO args");
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The text comes from the adapter, so when the list holds an error or no-results row, that
        // text is what gets copied or reported.
        String target = listView.getItemAtPosition(info.position).toString();
        int itemId = item.getItemId();
        if (itemId == ViewIds.action_copy_name) { // Copy one name
            ClipboardManager clipboardManager = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("AllNamesItem", target);
            if (clipboardManager != null) clipboardManager.setPrimaryClip(clip);
            Toast.makeText(getContext(), StringIds.copied_to_clipboard, Toast.LENGTH_SHORT).show();
            return true;
        } else if (itemId == ViewIds.action_copy_all) { // Copy all names
            StringBuilder sb = new StringBuilder();
            // Each row is followed by a newline, so the rows "A" and "B" produce "A\nB\n".
            for (int i = 0, len = results.size(); i < len; i++) {
                String res = (String) results.get(i);
                sb.append(res).append("\n");
            }
            String all = sb.toString();
            ClipboardManager clipboardManager = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("AllNames", all);
            if (clipboardManager != null) clipboardManager.setPrimaryClip(clip);
            Toast.makeText(getContext(), StringIds.copied_to_clipboard, Toast.LENGTH_SHORT).show();
            return true;
        } else if (itemId == ViewIds.action_report_name) { // Report one name
            // In trial mode the last row cannot be reported. With 3 rows, position 2 falls through
            // to super and nothing is posted.
            if (trialSearch) {
                int len = listView.getCount();
                int selectedPosition = info.position;
                if (len - 1 == selectedPosition) return super.onContextItemSelected(item);
            }
            reportName(target);
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Crashlytics is fetched here because search and setResultAdapter log through it. The listener
     * on the parent manager is tied to this fragment's lifecycle and searches the "number" from
     * the result bundle.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        crashlytics = FirebaseCrashlytics.getInstance();
        getParentFragmentManager().setFragmentResultListener("premium_request", this, new FragmentResultListener() {
            @Override
            public void onFragmentResult(String requestKey, Bundle result) {
                search(requireContext(), result.getString("number"));
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Enables the options menu, so onPrepareOptionsMenu runs and can set up the search field.
        setHasOptionsMenu(true);
        return inflater.inflate(LayoutIds.fragment_search_result, container, false);
    }

    /**
     * Cancels requests in flight, using interruption, then drops the snackbar and the results.
     * Clearing results to null is why every writer checks for null first.
     */
    @Override
    public void onDestroyView() {
        if (httpClient != null) httpClient.cancelAllRequests(true);
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
            snackbar = null;
        }
        if (results != null) {
            results.clear();
            results = null;
        }
        super.onDestroyView();
    }

    /**
     * Expects an action_search item whose action view is a SearchView. It prefills the argument
     * number and, in trial mode, disables editing so the number cannot change. The stored
     * searchView lets onFinish clear focus.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem searchItem = menu.findItem(ViewIds.action_search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setIconifiedByDefault(false);
        SearchView.SearchAutoComplete searchEditText = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        if (getArguments() != null) {
            if (getArguments().getString("number") != null) searchEditText.setText(getArguments().getString("number"));
            if (getArguments().getBoolean("trial", false)) searchEditText.setEnabled(false);
        }
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = view.findViewById(ViewIds.result_list);
        registerForContextMenu(listView);
        progressBar = view.findViewById(ViewIds.progress_bar);

        // Enabled from the start. While loading, back cancels the search and stays on this screen;
        // otherwise it pops the navigation back stack. Because it is registered with the view
        // lifecycle owner, it is removed along with the view.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Log.i(TAG, "handleOnBackPressed()");
                MainActivity activity = (MainActivity) requireActivity();
                if (activity.rotateRequested) {
                    cancelSearch();
                    return;
                }
                Navigation.findNavController(view).popBackStack();
            }
        };
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), callback);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = requireActivity().getMenuInflater();
        inflater.inflate(RawIds.search_result_context, menu);
    }

    /**
     * Cancels every request on the shared client, including a pending report, and hides loading
     * only while the fragment is attached.
     */
    public void cancelSearch() {
        if (httpClient != null) httpClient.cancelAllRequests(true);
        if (getActivity() != null) showLoading(false);
    }

    /**
     * Sends a search only when the network is up and normalizeLocalNumber returns non-null;
     * otherwise a snackbar explains why and nothing loads. The request carries the first three
     * codes as x, y and z, plus optional bypass and trial flags. The timeouts follow the
     * slow-connection preference.
     */
    public void search(final Context context, String number) {
        crashlytics.log("SRF:SECH");
        if (DeviceUtils.isNetworkAvailable(context)) {
            // This local shadows the field. The field changes only for a valid number, so
            // reportName keeps the last number that was accepted.
            String normalizedNumber = DeviceUtils.normalizeLocalNumber(number);
            if (normalizedNumber != null) {
                this.normalizedNumber = normalizedNumber;
                RequestParams requestParams = new RequestParams();
                final String[] searchParams;
                // A stored sub number takes precedence. Without one, API 29 and later use
                // signature codes and older versions use IMEI codes.
                if (!subNumber.equals("NOT_SET")) {
                    searchParams = DeviceUtils.buildPhoneNumberCodes(normalizedNumber, subNumber);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        searchParams = DeviceUtils.buildSignatureCodes(requireContext(), normalizedNumber);
                    } else {
                        searchParams = DeviceUtils.buildImeiCodes(requireContext(), normalizedNumber);
                    }
                }
                // A null code stops the search before any request is made and without showing
                // loading. The error row is appended to the current rows without clearing them,
                // and the snackbar shows the same text.
                if (!Arrays.stream(searchParams).allMatch(Objects::nonNull)) {
                    String enc_err = "Error:ENC-NUM NULL/NT3";
                    if (results == null) results = new ArrayList();
                    results.add(enc_err);
                    ArrayAdapter adapterErr = new ArrayAdapter(context, android.R.layout.simple_list_item_1, results);
                    if (getActivity() != null) {
                        setResultAdapter(adapterErr);
                        Snackbar.make(getActivity().findViewById(android.R.id.content), enc_err, Snackbar.LENGTH_LONG).show();
                    }
                    return;
                }
                // Only indexes 0 to 2 are read, so the builder must return at least three codes.
                requestParams.put("x", searchParams[0]);
                requestParams.put("y", searchParams[1]);
                requestParams.put("z", searchParams[2]);
                // bypass is sent only while the app is active and the preference is on; the
                // preference defaults to true.
                if (MyApplication.getInstance().isActive()) {
                    boolean bypass = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_bypass_ignored_words", true);
                    if (bypass) requestParams.put("bypass", 1);
                }
                // A slow connection uses 20 s connect and 45 s response timeouts; otherwise the
                // values are 15 s and 25 s.
                if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_slow_connection", false)) {
                    httpClient.setConnectTimeout(20000);
                    httpClient.setResponseTimeout(45000);
                } else {
                    httpClient.setConnectTimeout(15000);
                    httpClient.setResponseTimeout(25000);
                }
                trialSearch = getArguments() != null && getArguments().getBoolean("trial", false);
                if (trialSearch) requestParams.put("trial", 1);
                // onStart shows loading and onFinish hides it. Between them, success or failure
                // rebuilds the list.
                httpClient.get(context, MyApplication.lookupAllUrl, requestParams, new JsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        crashlytics.log("SECH->onF");
                        // When detached, the handler returns early, so no message is set and the
                        // active state is not changed.
                        if (getActivity() == null) return;
                        // Resets the message so a previous search's text is not shown again.
                        errorMessage = "";
                        switch (statusCode) {
                            // Status 0 means no HTTP response arrived, so the exception text and
                            // type choose the message.
                            case 0:
                                String msg = throwable.getMessage();
                                if (msg != null && msg.contains("UnknownHostException")) {
                                    try {
                                        errorMessage = getString(StringIds.error_no_internet);
                                    } catch (IllegalStateException stateError) {
                                        stateError.printStackTrace();
                                    }
                                } else if (throwable instanceof SocketTimeoutException) {
                                    try {
                                        // Probe general connectivity to choose the timeout message
                                        httpClient.setTimeout(5000);
                                        httpClient.get("http://clients3.google.com/generate_204", new AsyncHttpResponseHandler() {
                                            @Override
                                            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                                                crashlytics.log("SECH->onF->onF");
                                                // getString throws IllegalStateException when the
                                                // fragment is detached; the catch prints it and
                                                // leaves errorMessage unchanged.
                                                try {
                                                    errorMessage = getString(StringIds.error_no_internet);
                                                } catch (IllegalStateException stateError) {
                                                    stateError.printStackTrace();
                                                }
                                            }

                                            @Override
                                            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                                                crashlytics.log("SECH->onF->onS");
                                                try {
                                                    errorMessage = getString(StringIds.error_server_timeout);
                                                } catch (IllegalStateException stateError) {
                                                    stateError.printStackTrace();
                                                }
                                            }
                                        });
                                    } catch (Exception e) {
                                        crashlytics.recordException(e);
                                    }
                                } else if (msg != null && (msg.contains("Connection closed by peer") || msg.contains("No route to host"))) {
                                    errorMessage = getString(StringIds.error_connection_lost);
                                }
                                break;
                            // 401, 402, 403, 404 and 451 mark the app inactive, which also stops
                            // bypass from being sent. 404 sets no message, so it falls through to
                            // the generic row.
                            case 401:
                                errorMessage = getString(StringIds.error_unauthorized);
                                MyApplication.getInstance().saveActiveState(false);
                                break;
                            case 402:
                                errorMessage = getString(StringIds.error_payment_required);
                                MyApplication.getInstance().saveActiveState(false);
                                break;
                            case 403:
                                errorMessage = getString(StringIds.error_forbidden);
                                MyApplication.getInstance().saveActiveState(false);
                                break;
                            case 404:
                                MyApplication.getInstance().saveActiveState(false);
                                break;
                            // 420 and 429 only set a message and leave the active state unchanged.
                            case 420:
                                errorMessage = getString(StringIds.error_rate_limited);
                                break;
                            // The dialog's OK button opens the update URL, or the fallback URL
                            // when no activity handles the first one. The dialog uses the context
                            // that was passed to search.
                            case 426:
                                errorMessage = getString(StringIds.error_upgrade_required);
                                AlertDialog upgradeDialog = new AlertDialog.Builder(context)
                                        .setMessage(StringIds.error_upgrade_required)
                                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                try {
                                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(StringIds.update_url))));
                                                } catch (ActivityNotFoundException ignored) {
                                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(StringIds.update_fallback_url))));
                                                }
                                            }
                                        })
                                        .setNegativeButton(android.R.string.cancel, null)
                                        .create();
                                upgradeDialog.show();
                                break;
                            case 429:
                                errorMessage = getString(StringIds.error_too_many_requests);
                                break;
                            // Marks the app inactive and offers a dialog whose Yes button calls
                            // MainActivity.onUnavailableForLegalReasons.
                            case 451:
                                errorMessage = getString(StringIds.error_legal_block);
                                MyApplication.getInstance().saveActiveState(false);
                                AlertDialog legalBlockDialog = new AlertDialog.Builder(context)
                                        .setMessage(StringIds.legal_block_message)
                                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                MainActivity activity = (MainActivity) requireActivity();
                                                activity.onUnavailableForLegalReasons();
                                            }
                                        })
                                        .setNegativeButton(android.R.string.cancel, null)
                                        .create();
                                legalBlockDialog.show();
                                break;
                            // Any other status leaves errorMessage empty, so the generic error row
                            // below is used.
                            default:
                                break;
                        }
                        // A mapped message replaces all rows with that single text, and the
                        // snackbar repeats it.
                        if (!errorMessage.isEmpty()) {
                            if (results == null) results = new ArrayList();
                            results.clear();
                            results.add(errorMessage);
                            ArrayAdapter resAdapter = new ArrayAdapter(context, android.R.layout.simple_list_item_1, results);
                            if (getActivity() != null) {
                                setResultAdapter(resAdapter);
                                Snackbar.make(getActivity().findViewById(android.R.id.content), errorMessage, Snackbar.LENGTH_LONG).show();
                            }
                        } else {
                            // The unmapped row reads "E<code>: <message>". For example, 500 with
                            // the message "Internal" gives "E500: Internal", or "Error:500" when
                            // there is no message. The snackbar shows only "Error:<code>".
                            if (results == null) results = new ArrayList();
                            results.clear();
                            String msg = throwable.getMessage();
                            if (msg != null) {
                                results.add("E" + statusCode + ": " + msg);
                            } else {
                                results.add("Error:" + statusCode);
                            }
                            ArrayAdapter resAdapter = new ArrayAdapter(context, android.R.layout.simple_list_item_1, results);
                            if (getActivity() != null) {
                                setResultAdapter(resAdapter);
                                Snackbar.make(getActivity().findViewById(android.R.id.content), "Error:" + statusCode, Snackbar.LENGTH_LONG).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String res, Throwable throwable) {
                        errorMessage = "";
                        if (results == null) results = new ArrayList();
                        results.clear();
                        String msg = throwable.getMessage();
                        if (msg != null) {
                            results.add("S" + statusCode + ": " + msg);
                        } else {
                            results.add("Error:" + statusCode);
                        }
                        ArrayAdapter resAdapter = new ArrayAdapter(context, android.R.layout.simple_list_item_1, results);
                        if (getActivity() != null) {
                            setResultAdapter(resAdapter);
                            Snackbar.make(getActivity().findViewById(android.R.id.content), "Error:" + statusCode, Snackbar.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (getActivity() != null) showLoading(false);
                        if (searchView != null) searchView.clearFocus();
                    }

                    @Override
                    public void onStart() {
                        if (getActivity() != null) showLoading(true);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        crashlytics.log("SECH-onS");
                        try {
                            if (results == null) results = new ArrayList();
                            JSONArray names = response.optJSONArray("names");
                            int pts_left = response.optInt("points");
                            // Points are saved only for non-trial searches, so a trial never
                            // overwrites the stored balance.
                            if (!trialSearch) {
                                SharedPreferences sharedPref = context.getSharedPreferences("device_id.xml", Context.MODE_PRIVATE);
                                SharedPreferences.Editor ed = sharedPref.edit();
                                ed.putInt("points", pts_left);
                                ed.apply();
                            }
                            results.clear();
                            // A missing "names" array is treated as empty and shows the no-results
                            // row.
                            int len = names != null ? names.length() : 0;
                            if (len > 0) {
                                for (int i = 0; i < len; i++) {
                                    // An entry that is not an object gives null here, and the
                                    // resulting exception is recorded by the catch below. A
                                    // missing "name" adds an empty row.
                                    JSONObject nameEntry = names.optJSONObject(i);
                                    results.add(nameEntry.optString("name"));
                                }
                                ArrayAdapter resAdapter = new ArrayAdapter(context, android.R.layout.simple_list_item_1, results);
                                if (getActivity() != null) setResultAdapter(resAdapter);
                                if (!trialSearch && getActivity() != null) {
                                    // The remaining points are formatted into the snackbar; for
                                    // example, 12 fills the string's placeholder with 12.
                                    String points_est = getString(StringIds.points_remaining, pts_left);
                                    Snackbar.make(getActivity().findViewById(android.R.id.content), points_est, Snackbar.LENGTH_LONG).show();
                                }
                            } else {
                                results.add(getString(StringIds.no_results));
                                ArrayAdapter resAdapter = new ArrayAdapter(context, android.R.layout.simple_list_item_1, results);
                                if (getActivity() != null) {
                                    setResultAdapter(resAdapter);
                                    Snackbar.make(getActivity().findViewById(android.R.id.content), StringIds.no_results, Snackbar.LENGTH_LONG).show();
                                }
                            }
                        } catch (Exception e) {
                            // Any exception is recorded, and the list is left as it was.
                            crashlytics.recordException(e);
                        }
                    }
                });
            } else {
                // The number was rejected by normalization, so no request is sent and loading is
                // not shown.
                showSnackbar(StringIds.invalid_number, false);
            }
        } else {
            // No network was found, so no request is sent and the list is left untouched.
            showSnackbar(StringIds.no_network, false);
        }
    }
}
