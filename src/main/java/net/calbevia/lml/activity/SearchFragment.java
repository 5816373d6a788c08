/*
 * Screen for looking up a phone number: it takes a query from the search view, shows results or
 * messages in a result card, and keeps a short list of recent lookups whose rows can be copied,
 * dialed or added to contacts. Lookup results and new history entries arrive through a
 * LookupViewModel scoped to the host activity, and a "rotate_request" fragment result starts or
 * stops the spinning loading icon. Stored history rows are read on a background thread started in
 * onActivityCreated, then shown on the UI thread by refreshHistoryList, while addHistoryItem puts
 * each new entry at the front and drops index 2 when three are held. The host activity must
 * implement OnSwitchChangeListener, which receives smart filter changes and the searches that are
 * not sent straight to the result screen. View fields are found in onViewCreated and cleared in
 * onDestroyView, and several methods find a view again when its field is null.
 */
package net.calbevia.lml.activity;

import adapters.HistoryAdapter;
import app.db.DatabaseManager;
import app.model.HistoryEntry;
import model.LookupResult;
import app.network.DeviceUtils;
import app.resources.AttrIds;
import app.resources.ColorIds;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.RawIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import viewmodel.LookupViewModel;

import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentResultListener;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.preference.PreferenceManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import net.calbevia.lml.MyApplication;
import net.calbevia.lml.view.ContextMenuRecyclerView;

import org.json.JSONObject;

public class SearchFragment extends Fragment implements PopupMenu.OnMenuItemClickListener  {
    private final String TAG = SearchFragment.class.getSimpleName();
    private View rootView;
    private SearchView searchView;
    private AppCompatImageView resultIcon;
    private AppCompatTextView nameText;
    private AppCompatTextView detailText;
    private AppCompatImageView ratingIcon;
    private AppCompatImageView menuButton;
    /**
     * Number of the lookup currently shown; set by showLookupResult and read by the report and
     * popup add-contact actions.
     */
    private String phoneNumber;
    private AppCompatImageView loadingIcon;
    /**
     * Spins the loading icon; created by showLoading and cancelled by hideLoading, by a later
     * showLoading and by onDestroyView.
     */
    private CountDownTimer rotateTimer;
    private AppCompatButton searchButton;
    private SwitchCompat smartFilterSwitch;
    /**
     * The host context cast in onAttach and cleared in onDetach.
     */
    private OnSwitchChangeListener switchListener;
    private LookupViewModel viewModel;
    /**
     * Created anew by each submitReport; onDetach cancels its requests.
     */
    private AsyncHttpClient httpClient;
    /**
     * Background loader of stored history rows; onDetach interrupts it if it is still alive.
     */
    private Thread historyThread;
    /**
     * This field and the other package-private ones below are read and replaced by
     * ExpandClickListener and its hide runnables.
     */
    Animation hideAnimation;
    Animation showAnimation;
    /**
     * Recent lookups with index 0 the newest; created in onCreateView, filled by the history
     * thread and addHistoryItem, and set to null in onDestroyView.
     */
    ArrayList<HistoryEntry> history;
    private HistoryAdapter adapter;
    ContextMenuRecyclerView resultsList;
    AppCompatTextView emptyText;
    AppCompatImageView expandIcon;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public SearchFragment() {

    }

    /**
     * Builds the history adapter once the views exist, then either shows the disabled message or
     * starts historyThread to read stored lookups and pass them to refreshHistoryList on the UI
     * thread.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated");

        // set the adapter to the view just once
        adapter = new HistoryAdapter(history);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(requireContext());

        // With "pref_history" off (it defaults to on) the list stays hidden and the database is
        // not read.
        if (!pref.getBoolean("pref_history", true)) {
            resultsList.setVisibility(View.GONE);
            emptyText.setText(StringIds.historyDisabled);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            Runnable r = new Runnable() {
                @Override
                public void run() {

                    // Background priority keeps the database read from competing with the UI
                    // thread.
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

                    // onCreateView normally created the list already; this covers a null field.
                    if ( history == null) {
                        history = new ArrayList<>();
                    }

                    // Each successful openDatabase is paired with release in the finally block.
                    SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
                    Cursor cursor = null;
                    try {
                        if ( db != null) {
                            // All columns, ordered by last_update descending and limited to three
                            // rows, so at most three entries are added.
                            cursor = db.query("lookups", new String[]{"*"}, null, null, null, null, "last_update DESC", "3");
                        }

                        String name, number;
                        int accuracy, reports;
                        long last_update;
                        // A null cursor (no database) or zero rows leaves history unchanged.
                        if (cursor != null && cursor.getCount() > 0) {
                            while (cursor.moveToNext()) {
                                name = cursor.getString(cursor.getColumnIndex("name"));
                                number = cursor.getString(cursor.getColumnIndex("number"));
                                accuracy = cursor.getInt(cursor.getColumnIndex("accuracy"));
                                reports = cursor.getInt(cursor.getColumnIndex("reports"));
                                // Timestamp
                                last_update = cursor.getLong(cursor.getColumnIndex("last_update"));
                                // Rows are appended in query order, so index 0 is the newest
                                // lookup. addHistoryItem relies on this when it drops index 2 and
                                // inserts at 0.
                                // The INTEGER column drops the leading 0: give the number its local form back.
                                String local = DeviceUtils.normalizeLocalNumber(number);
                                history.add(new HistoryEntry(local != null ? local : number, name, accuracy, reports, last_update));
                            }
                        }
                    } catch (Exception e) {
                        // A read failure is only printed; the finally block still closes, releases
                        // and schedules the list refresh.
                        e.printStackTrace();
                    } finally {
                        if ( cursor != null) {
                            cursor.close();
                        }
                        if ( db != null) {
                            DatabaseManager.getInstance().release();
                        }

                        // modify view only when the fragment is attached to the activity
                        try {
                            // getActivity() is null once the fragment is detached, and then no
                            // refresh is scheduled.
                            if ( getActivity() != null) {
                                requireActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // refresh now if the fragment is ready, otherwise retry after a short delay
                                        if ( isAdded()) {
                                            refreshHistoryList();
                                        }
                                        else {
                                            // A single retry after 1000 ms; refreshHistoryList
                                            // catches its own exceptions, so a failure there is
                                            // only logged.
                                            new Handler().postDelayed(
                                                    new Runnable() {
                                                        @Override public void run() {
                                                            refreshHistoryList();
                                                        }
                                                    }, 1000);
                                        }
                                    }
                                });
                            }
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            };

            // Kept in a field so onDetach can interrupt it.
            historyThread = new Thread(r);
            historyThread.start();
        }
    }

    /**
     * Fails fast with a readable message when the host does not implement the callback interface.
     * The listener is cleared again in onDetach.
     */
    @Override
    public void onAttach(Context context) {
        Log.d(TAG, "onAttach");
        super.onAttach(context);
        try {
            switchListener = (OnSwitchChangeListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnSwitchChangeListener");
        }
    }

    /**
     * Handles the long-press menu of a history row; every item handled here returns true, even
     * when only an error toast could be shown.
     */
    @Override
    public boolean onContextItemSelected( MenuItem item) {
        ContextMenu.ContextMenuInfo info = item.getMenuInfo();
        // The cast relies on the menu coming from the ContextMenuRecyclerView registered in
        // onViewCreated or refreshHistoryList.
        int position = ((ContextMenuRecyclerView.AdapterContextInfo) info).position;

        // findViewHolderForAdapterPosition returns null when the row has no laid-out view holder,
        // and each branch then shows an error toast instead of acting.
        HistoryAdapter.HistoryHolder holder = (HistoryAdapter.HistoryHolder) resultsList.findViewHolderForAdapterPosition(position);

        int id = item.getItemId();

        if (id == ViewIds.copyNumber) {
            if ( holder != null) {
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(getContext().CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Phone Number", holder.getNumber());
                if ( clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                }

                Toast.makeText(getContext(), StringIds.copied, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(), StringIds.error, Toast.LENGTH_SHORT).show();
            }

            return true;
        } else if (id == ViewIds.copyName) {
            if ( holder != null) {
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(getContext().CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Name", holder.getName());
                if ( clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                }

                Toast.makeText(getContext(), StringIds.copied, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(), StringIds.error, Toast.LENGTH_SHORT).show();
            }

            return true;
        } else if (id == ViewIds.call) {
            if ( holder != null) {
                // ACTION_DIAL opens the dialer with the number filled in without placing the call.
                String uri = "tel:" + holder.getNumber();
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(uri));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getContext(), StringIds.error, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getContext(), StringIds.error, Toast.LENGTH_SHORT).show();
            }

            return true;
        } else if (id == ViewIds.addContact) {
            if ( holder != null) {
                String name = holder.getName();
                String phone = holder.getNumber();
                // Insert-or-edit lets the user pick an existing contact or create a new one,
                // prefilled with the row's name and phone.
                Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
                intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
                intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // Fall back to a plain insert when insert-or-edit is not handled
                    Intent fallbackIntent = new Intent(Intent.ACTION_INSERT);
                    fallbackIntent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
                    fallbackIntent.putExtra(ContactsContract.Intents.Insert.NAME, name);
                    fallbackIntent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
                    try {
                        startActivity(fallbackIntent);
                    } catch (ActivityNotFoundException e2) {
                        // When neither intent is handled, only the stack trace is printed and no
                        // toast is shown.
                        e2.printStackTrace();
                    }
                }
            } else {
                Toast.makeText(getContext(), StringIds.error, Toast.LENGTH_SHORT).show();
            }

            return true;
        } else {
            // Items not handled here go to the default handling.
            return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered with this fragment as lifecycle owner, so results arrive only while it is at
        // least started. A bundle with "rotate" true starts the spinner with "msg" as its text;
        // false or a missing key stops it.
        getParentFragmentManager().setFragmentResultListener("rotate_request", this, new FragmentResultListener() {
            @Override
            public void onFragmentResult(@androidx.annotation.NonNull String key, @androidx.annotation.NonNull Bundle bundle) {
                Log.d(TAG, "Got Result for: " + key);
                boolean rotate = bundle.getBoolean("rotate");
                String msg = bundle.getString("msg");

                if ( rotate) {
                    showLoading(msg);
                }
                else {
                    hideLoading();
                }
            }
        });
    }

    /**
     * Enables the options menu so onPrepareOptionsMenu runs, and gives history a fresh empty list
     * before onActivityCreated builds the adapter on it.
     */
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        history = new ArrayList<>();

        return inflater.inflate(LayoutIds.fragmentSearch, container, false);
    }

    /**
     * Releases the view references and animations held by the fragment; onViewCreated fills them
     * again for a new view.
     */
    @Override
    public void onDestroyView() {
        DeviceUtils.recycleView(rootView);
        rootView = null;

        DeviceUtils.recycleView(searchView);
        searchView = null;

        resultIcon = null;
        nameText = null;
        detailText = null;
        ratingIcon = null;
        menuButton = null;
        // Cancelling stops the ticks that would keep animating the loading icon after the view is
        // gone.
        if (rotateTimer != null) rotateTimer.cancel();
        rotateTimer = null;
        searchButton = null;
        hideAnimation = null;
        showAnimation = null;

        history = null;
        adapter = null;

        resultsList = null;

        emptyText = null;
        expandIcon = null;

        super.onDestroyView();
    }

    /**
     * Callbacks the host activity must implement: each smart filter switch change, and each query
     * of more than nine characters that is not navigated straight to the result screen.
     */
    public interface OnSwitchChangeListener {
        void onSmartFilterChanged( boolean state);
        void onSearchSubmitted( String query);
    }

    /**
     * Stops work tied to this fragment: interrupts the history thread if it is alive, clears
     * MyApplication.appUrl, cancels report requests and drops the host listener.
     */
    @Override
    public void onDetach() {
        Log.d(TAG, "onDetach");
        if ( historyThread != null && historyThread.isAlive()) {
            historyThread.interrupt();
        }

        MyApplication.appUrl = null;

        if ( httpClient != null) {
            // The true argument lets requests that are already running be interrupted.
            httpClient.cancelRequests(getContext(), true);
        }

        switchListener = null;
        super.onDetach();
    }

    /**
     * Takes the SearchView from the action_search item each time the menu is prepared; the search
     * button and the loading methods read this field.
     */
    @Override
    public void onPrepareOptionsMenu( Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(ViewIds.action_search);
        searchView = (SearchView) item.getActionView();
        // Not iconified by default, so the search field is shown expanded.
        searchView.setIconifiedByDefault(false);
    }

    /**
     * Posts the shown name and phoneNumber to MyApplication.reportNameUrl, with the spinner
     * running until the request finishes and the outcome shown in the card and a toast. The "guid"
     * value is sent as X-ID and "sub_number" goes into the user agent, both read from
     * "device_id.xml" with "NOT_SET" when missing.
     */
    private void submitReport() {
        SharedPreferences pref = getActivity().getSharedPreferences("device_id.xml", Context.MODE_MULTI_PROCESS);
        httpClient = new AsyncHttpClient();
        // 15 seconds to connect, 20 seconds to wait for the response.
        httpClient.setConnectTimeout(15 * 1000);
        httpClient.setResponseTimeout(20 * 1000);

        String subNumber = pref.getString("sub_number", "NOT_SET");
        // Android 10 (API 29) and later use a separate user agent builder
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            httpClient.setUserAgent(DeviceUtils.buildUserAgentForQ(subNumber));
        }
        else {
            httpClient.setUserAgent(DeviceUtils.buildUserAgent(getContext(), subNumber));
        }

        // Zero retries, so a failed post is reported once.
        httpClient.setMaxRetriesAndTimeout(0, 500);
        httpClient.addHeader("X-ID", pref.getString("guid", "NOT_SET"));

        RequestParams params = new RequestParams();
        // The name is whatever showLookupResult or showLookupMessage last wrote into the card's
        // name line.
        params.put("name", nameText.getText().toString());
        params.put("number", phoneNumber);

        httpClient.post(getContext(), MyApplication.reportNameUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                showLoading(getString(StringIds.reportSending));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                // A reply counts as sent only when its JSON has "status" true; otherwise its
                // "reason" string becomes the detail line.
                if (json.optBoolean("status", false)) {
                    showLookupMessage(getString(StringIds.reportSent), null, 0);
                    Toast.makeText(getContext(), StringIds.reportSent, Toast.LENGTH_SHORT).show();
                } else {
                    showLookupMessage(getString(StringIds.error), json.optString("reason"), 0);
                    Toast.makeText(getContext(), StringIds.error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject json) {
                // When the failure carries no JSON body, only the toast is shown.
                if (json != null) {
                    showLookupMessage(getString(StringIds.error), json.optString("reason"), 0);
                }

                Toast.makeText(getContext(), StringIds.error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                // The HTTP status code is appended after a space to the error text.
                showLookupMessage(getString(StringIds.error) + " " + statusCode, null, 0);
                Toast.makeText(getContext(), StringIds.error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                // Runs after success and after failure, so the spinner is stopped and search
                // re-enabled on both paths.
                hideLoading();
            }
        });
    }

    /**
     * Shows either the empty text or the history list, finding either view in the activity when
     * its field is null. IllegalStateException is only printed; any other exception is also logged
     * and recorded to Crashlytics.
     */
    private void refreshHistoryList() {
        try {
            if ( resultsList == null && getActivity() != null) {
                resultsList = requireActivity().findViewById(ViewIds.historyList);
                // Registered only when found here, since onViewCreated registers the list it
                // finds.
                registerForContextMenu(resultsList);
            }

            if ( emptyText == null && getActivity() != null) {
                emptyText = requireActivity().findViewById(ViewIds.historyEmpty);
            }

            // A null history is treated like an empty one.
            if ( history == null || history.isEmpty()) {
                resultsList.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
            }
            else {
                emptyText.setVisibility(View.GONE);
                resultsList.setVisibility(View.VISIBLE);
                // Attaches the adapter built in onActivityCreated on the history list.
                resultsList.setAdapter(adapter);
            }
        }
        catch( IllegalStateException e) {
            // For example from requireActivity once the fragment is detached; printed but not
            // recorded.
            e.printStackTrace();
        }
        catch( Exception e) {
            e.printStackTrace();

            FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
            firebaseCrashlytics.log("recent lookup workInBackgroundIsDone crashed");
            firebaseCrashlytics.recordException(e);
        }
    }

    /**
     * Receives each entry from the view model's history stream. The first entry replaces the empty
     * message with the list and plays the show animation; later entries go to index 0 after
     * dropping index 2 when three are held. Example: [A, B, C] plus D gives [D, A, B], while [A]
     * plus B gives [B, A].
     */
    public void addHistoryItem( HistoryEntry entry) {
        if (history == null) {
            history = new ArrayList<>();
        }

        if ( history.isEmpty()) {
            // List is still empty, add the new item and replace the message for an empty list
            history.add(entry);
            emptyText.setVisibility(View.GONE);
            // refreshHistoryList attaches the adapter only when history had entries, so an empty
            // start needs it attached here.
            resultsList.setAdapter(adapter);
            expandIcon.setImageResource(DrawableIds.collapseArrow);
            resultsList.setVisibility(View.VISIBLE);
            // Use show animation if an empty message was visible before
            resultsList.startAnimation(showAnimation);

        } else {
            if (history.size() == 3) {
                // Remove the oldest entry to always show only the latest 3 lookups
                history.remove(2);
                // The removal is announced before the insert so the adapter's positions match the
                // list at each step.
                adapter.notifyItemRemoved(2);
            }

            history.add(0, entry);
            adapter.notifyItemInserted(0);
        }
    }

    /**
     * Wires the new view: observes the activity-scoped view model, finds the card and history
     * views, hooks up the search button, switch, overflow button and history header, and adds the
     * back handler.
     */
    @Override
    public void onViewCreated( View view, Bundle savedInstanceState) {
        super.onViewCreated( view, savedInstanceState);
        Log.d(TAG, "onViewCreated");

        viewModel = new ViewModelProvider(requireActivity()).get(LookupViewModel.class);
        // Both observers are tied to getViewLifecycleOwner, so they stop when the view is
        // destroyed and are not doubled when it is recreated.
        viewModel.lookupResult().observe(getViewLifecycleOwner(), result -> handleLookupResult(result));
        viewModel.history().observe(getViewLifecycleOwner(), entry -> addHistoryItem(entry));

        rootView = view;
        searchButton = view.findViewById(ViewIds.searchButton);
        searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick( View v) {
                if (searchView != null) {
                    CharSequence query = searchView.getQuery();

                    // Queries of nine characters or fewer are ignored without feedback; a
                    // ten-character query such as 0612345678 passes.
                    if (query.length() > 9) {
                        // Both casts require requireActivity() to return a MainActivity. Premium
                        // users with points left go straight to the result screen with "trial"
                        // false. Everyone else goes through the host's onSearchSubmitted.
                        if ( ((MainActivity)requireActivity()).premium && ((MainActivity)requireActivity()).points > 0 ) {
                            Log.d(TAG, "Navigate from SearchFragment to SearchResultFragment");
                            Bundle arg = new Bundle();
                            arg.putString("number", query.toString());
                            arg.putBoolean("trial", false);
                            Navigation.findNavController(v).navigate(ViewIds.toSearchResult, arg);
                        }
                        else {
                            switchListener.onSearchSubmitted(query.toString());
                        }
                    }
                }
            }
        });

        smartFilterSwitch = view.findViewById(ViewIds.smartFilterSwitch);
        // The listener is set before setChecked below, so restoring a saved true value also
        // notifies the host.
        smartFilterSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switchListener.onSmartFilterChanged(isChecked);
            }
        });

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences( requireContext()  );
        // "pref_smart_filter" defaults to false.
        smartFilterSwitch.setChecked(pref.getBoolean("pref_smart_filter", false));

        resultIcon = view.findViewById(ViewIds.resultIcon);
        nameText = view.findViewById(ViewIds.resultName);
        detailText = view.findViewById(ViewIds.resultDetail);
        ratingIcon = view.findViewById(ViewIds.ratingIcon);
        loadingIcon = view.findViewById(ViewIds.loadingIcon);

        menuButton = view.findViewById(ViewIds.resultMenuButton);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v) {
                showOverflowMenu(v);
            }
        });

        // Must tell which is the ContextMenuRecyclerView instance that will monitor the click events
        resultsList = view.findViewById(ViewIds.historyList);
        resultsList.setVerticalScrollBarEnabled(false);
        registerForContextMenu(resultsList);
        emptyText = view.findViewById(ViewIds.historyEmpty);
        expandIcon = view.findViewById(ViewIds.historyExpandIcon);

        // Both animations are shared with ExpandClickListener for the history list and the empty
        // text.
        hideAnimation = AnimationUtils.loadAnimation(getContext(), AttrIds.hideHistory);
        showAnimation = AnimationUtils.loadAnimation(getContext(), AttrIds.showHistory);
        LinearLayout titleView = view.findViewById(ViewIds.historyHeader);
        // The listener gets the root view so it can find history views whose fields are null.
        titleView.setOnClickListener(new ExpandClickListener(SearchFragment.this, view));

        // While a lookup is spinning, back cancels the host's requests and shows the canceled
        // message instead of leaving. Otherwise, when popBackStack() on the view's NavController
        // returns false, requireActivity().finish() is called.
        OnBackPressedCallback callback = new OnBackPressedCallback(true ) {
            @Override
            public void handleOnBackPressed() {
                Log.i(TAG, "handleOnBackPressed()");
                if ( ((MainActivity)requireActivity()).rotateRequested) {
                    // Cancel rotating icon first if spinning
                    ((MainActivity)requireActivity()).httpClient.cancelRequests(requireActivity(), true);
                    hideLoading();
                    showLookupMessage(getString(StringIds.lookupCanceled), "", 0);
                }
                else if ( !Navigation.findNavController(view).popBackStack()) {
                    requireActivity().finish();
                }
            }
        };

        // Tied to the view lifecycle owner, the callback is removed when the view is destroyed;
        // created enabled, it takes back presses while the view exists.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), callback);
    }

    /**
     * Inflates the history row menu for the list registered with registerForContextMenu; the
     * chosen item goes to onContextItemSelected.
     */
    @Override
    public void onCreateContextMenu( ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(RawIds.historyContextMenu, menu);
    }

    /**
     * Handles the result card's popup menu, which acts on the shown name and phoneNumber rather
     * than a history row: copy the name, add a contact with the same insert-or-edit fallback as
     * the row menu, or send a report. Unknown items return false.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();

        if (id == ViewIds.popupCopyName) {
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(getContext().CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Name", nameText.getText());
            if (clipboard != null) {
                clipboard.setPrimaryClip(clip);
            }
            Toast.makeText(getContext(), StringIds.copied, Toast.LENGTH_SHORT).show();

            return true;
        } else if (id == ViewIds.popupAddContact) {
            Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
            intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
            intent.putExtra(ContactsContract.Intents.Insert.NAME, nameText.getText().toString());
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // Fall back to a plain insert when insert-or-edit is not handled
                Intent fallbackIntent = new Intent(Intent.ACTION_INSERT);
                fallbackIntent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
                fallbackIntent.putExtra(ContactsContract.Intents.Insert.NAME, nameText.getText().toString());
                fallbackIntent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber);
                try {
                    startActivity(fallbackIntent);
                } catch (ActivityNotFoundException e2) {
                    e2.printStackTrace();
                }
            }

            return true;
        } else if (id == ViewIds.popupReport) {
            submitReport();

            return true;
        }

        return false;
    }

    /**
     * Turns the result card into a text message: hides the icon, menu button and rating, writes
     * message on the name line and reason, when non-empty, on the detail line. The info block with
     * the reports count shows only when reports reaches "pref_recognise_harasser" (default 5), so
     * a caller passing 0 gets it hidden under the default.
     */
    public void showLookupMessage( String message, String reason, int reports) {
        // Each card view is found again from rootView when its field is null.
        if ( resultIcon == null) {
            resultIcon = rootView.findViewById(ViewIds.resultIcon);
        }

        if ( nameText == null) {
            nameText = rootView.findViewById(ViewIds.resultName);
        }

        if ( detailText == null) {
            detailText = rootView.findViewById(ViewIds.resultDetail);
        }

        if ( ratingIcon == null) {
            ratingIcon = rootView.findViewById(ViewIds.ratingIcon);
        }

        if ( menuButton == null) {
            menuButton = rootView.findViewById(ViewIds.resultMenuButton);
        }

        resultIcon.setVisibility(View.GONE);
        menuButton.setVisibility(View.GONE);
        ratingIcon.setVisibility(View.GONE);

        nameText.setText(message);
        nameText.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(reason)) {
            detailText.setText(reason);
            detailText.setVisibility(View.VISIBLE);
        } else {
            detailText.setVisibility(View.GONE);
        }

        LinearLayout infoLayout = rootView.findViewById(ViewIds.infoLayout);
        AppCompatTextView harasser = rootView.findViewById(ViewIds.harasserText);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences( getContext()  );
        // Example: 7 reports with the default threshold of 5 shows the count 7; 4 hides the line
        // and the info layout.
        if (reports >= pref.getInt("pref_recognise_harasser", 5) ) {
            harasser.setText(getString(StringIds.reportsCount, reports));
            harasser.setVisibility(View.VISIBLE);
            infoLayout.setVisibility(View.VISIBLE);
        } else {
            harasser.setVisibility(View.INVISIBLE);
            infoLayout.setVisibility(View.GONE);
        }

        if ( searchView != null) {
            searchView.clearFocus();
        }
    }

    /**
     * Fills the result card for a found number and stores phoneNumber for the popup actions. The
     * icon and its color come from isWhitelisted, the name and category lines show only when
     * non-empty, and the rating icon and harasser line come from reports and hScore.
     */
    public void showLookupResult( String phoneNumber, String name, String category, int reports, int hScore, boolean isWhitelisted) {
        this.phoneNumber = phoneNumber;

        if ( resultIcon == null) {
            resultIcon = rootView.findViewById(ViewIds.resultIcon);
        }

        if ( nameText == null) {
            nameText = rootView.findViewById(ViewIds.resultName);
        }

        if ( detailText == null) {
            detailText = rootView.findViewById(ViewIds.resultDetail);
        }

        if ( ratingIcon == null) {
            ratingIcon = rootView.findViewById(ViewIds.ratingIcon);
        }

        // Only a button found here gets its click listener, since onViewCreated sets one on the
        // button it finds.
        if ( menuButton == null)
        {
            menuButton = rootView.findViewById(ViewIds.resultMenuButton);
            menuButton.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showOverflowMenu(v);
                }
            });
        }

        if ( isWhitelisted) {
            resultIcon.setImageResource(DrawableIds.iconWhitelisted);
            resultIcon.setColorFilter(getResources().getColor(ColorIds.colorStrong));
        } else {
            resultIcon.setImageResource(DrawableIds.iconNotWhitelisted);
            resultIcon.setColorFilter(getResources().getColor(ColorIds.colorMedium));
        }

        resultIcon.setVisibility(View.VISIBLE);

        if (name != null && !name.isEmpty()) {
            nameText.setText(name);
            nameText.setVisibility(View.VISIBLE);
            // Without a name the menu button keeps its earlier visibility, which showLookupMessage
            // sets to GONE.
            menuButton.setVisibility(View.VISIBLE);
        } else {
            nameText.setVisibility(View.GONE);
        }

        if (category != null && !category.isEmpty()) {
            detailText.setText(category);
            detailText.setVisibility(View.VISIBLE);
        } else {
            detailText.setVisibility(View.GONE);
        }

        // Rating bands: more than 9 reports very high, 5 to 9 high, 3 to 4 medium, 0 to 2 low; for
        // example 4 reports gives the medium icon in the medium color.
        if (reports > 9) {
            ratingIcon.setImageResource(DrawableIds.ratingVeryHigh);
            ratingIcon.setColorFilter(ContextCompat.getColor(getContext(), ColorIds.colorStrong));
        }
        else if (reports > 4) {
            ratingIcon.setImageResource(DrawableIds.ratingHigh);
            ratingIcon.setColorFilter(ContextCompat.getColor(getContext(), ColorIds.colorStrong));
        }
        else if(reports > 2) {
            ratingIcon.setImageResource(DrawableIds.ratingMedium);
            ratingIcon.setColorFilter(ContextCompat.getColor(getContext(), ColorIds.colorMedium));
        }
        else {
            ratingIcon.setImageResource(DrawableIds.ratingLow);
            ratingIcon.setColorFilter(ContextCompat.getColor(getContext(), ColorIds.colorWeak));
        }

        ratingIcon.setVisibility(View.VISIBLE);
        AppCompatTextView harasser = rootView.findViewById(ViewIds.harasserText);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences( getContext()  );
        // The threshold is compared with hScore, not reports; e.g. hScore 6 with the default 5
        // shows the count 6.
        if (hScore >= pref.getInt("pref_recognise_harasser", 5) ) {
            harasser.setText(getString(StringIds.reportsCount, hScore));
            harasser.setVisibility(View.VISIBLE);
        } else {
            harasser.setVisibility(View.INVISIBLE);
        }

        // Unlike showLookupMessage, the info layout is shown even when the harasser line is
        // INVISIBLE.
        rootView.findViewById(ViewIds.infoLayout).setVisibility(View.VISIBLE);
        if ( searchView != null) {
            searchView.clearFocus();
        }
    }

    /**
     * Shows the loading icon, starts the timer that spins it, writes message with the loading
     * detail into the card and disables searching until hideLoading. A null loadingIcon is found
     * in the activity only while the fragment is resumed.
     */
    public void showLoading( String message) {
        if ( loadingIcon != null) {
            loadingIcon.setVisibility(View.VISIBLE);
        }
        else {
            if ( isResumed()) {
                loadingIcon = getActivity().findViewById(ViewIds.loadingIcon);
                loadingIcon.setVisibility(View.VISIBLE);
            }
        }

        // Runs at most 240000 ms (4 minutes) with a tick every 600 ms, about 400 ticks. A timer
        // still running from an earlier call is stopped first.
        if (rotateTimer != null) rotateTimer.cancel();
        rotateTimer = new CountDownTimer(240000, 600) {

            ObjectAnimator rotateAnimator;

            // Each 600 ms tick animates rotation for 500 ms toward 360, or toward 0 once it is at
            // 360, so every turn ends before the next tick and turns alternate: 0 to 360, then 360
            // to 0.
            public void onTick(long millisUntilFinished) {
                float destRotation = 360;
                // If the loading icon rotation is equal to 360 reset to zero
                if (loadingIcon.getRotation() == 360)
                    destRotation = 0;

                rotateAnimator = ObjectAnimator.ofFloat(loadingIcon, "rotation", destRotation);
                rotateAnimator.setDuration(500);
                rotateAnimator.start();
            }

            // After 240 seconds the last animator is cancelled; the icon stays visible until
            // hideLoading.
            public void onFinish() {
                rotateAnimator.cancel();
            }
        };

        rotateTimer.start();
        // Reports 0 keeps the info block hidden unless the threshold preference is 0 or less.
        showLookupMessage(message, getString(StringIds.loadingDetail), 0);
        // Disable search view and search button till the result has arrived
        if ( searchView != null) {
            searchView.setEnabled(false);
        }
        // Same for the button
        if ( searchButton != null) {
            searchButton.setEnabled(false);
        }
    }

    /**
     * Undoes showLoading: cancels the timer, re-enables the search view and button, and makes the
     * icon INVISIBLE, finding it in the activity only while resumed.
     */
    public void hideLoading() {
        if ( rotateTimer != null) {
            rotateTimer.cancel();
        }

        // Enable search view and search button to search another number
        if ( searchView != null) {
            searchView.setEnabled(true);
        }
        // Same for the button
        if ( searchButton != null) {
            searchButton.setEnabled(true);
        }

        if (loadingIcon != null) {
            loadingIcon.setVisibility(View.INVISIBLE);
        }
        else {
            if ( isResumed()) {
                loadingIcon = getActivity().findViewById(ViewIds.loadingIcon);
                loadingIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Pops up the result card menu anchored on the tapped view; clicks come back to
     * onMenuItemClick.
     */
    private void showOverflowMenu(View v) {
        PopupMenu menu = new PopupMenu( getContext(), v);
        menu.getMenuInflater().inflate(RawIds.resultPopupMenu, menu.getMenu());
        menu.setOnMenuItemClickListener(this);
        menu.show();
    }

    /**
     * Routes each LookupResult from the view model: an error becomes a message with detail as
     * reason and score as the reports count; any other result fills the card with detail as
     * category, score as hScore and isSafe as the whitelisted flag.
     */
    private void handleLookupResult(LookupResult result) {
        if ( result.isError()) {
            showLookupMessage(result.message(), result.detail(), result.score());
        }
        else {
            showLookupResult(result.phone(), result.name(), result.detail(), result.reports(), result.score(), result.isSafe());
        }
    }
}
