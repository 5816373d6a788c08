/*
 * Loads rejected calls on a background thread and lists them newest first, or shows an empty text.
 * onActivityCreated picks the source. On Android 9 and later with READ_CALL_LOG granted, it reads
 * the system call log filtered to the rejected type; otherwise it reads the app's reject_log
 * table. Both loaders append to rejectEntries and call updateUi in a finally block. updateUi sets
 * dataLoaded and posts the view changes to the UI thread. The delete menu item is shown or hidden
 * either at once or by one delayed retry, and onPrepareOptionsMenu also shows it if the load has
 * already finished with entries.
 */
package net.calbevia.lml.activity;

import adapters.RejectLogAdapter;
import app.db.DatabaseManager;
import app.model.NumberEvent;
import app.network.DeviceUtils;
import app.resources.LayoutIds;
import app.resources.ViewIds;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

public class RejectLogFragment extends Fragment {
    private Thread loadThread;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private AppCompatTextView emptyText;
    /**
     * Filled by the loader thread, then read on the UI thread by updateUi and
     * onPrepareOptionsMenu. It is also the same list the adapter displays.
     */
    private ArrayList rejectEntries;
    /**
     * Set only in onPrepareOptionsMenu, so it stays null until the options menu has been prepared.
     */
    private MenuItem menuItem;
    /**
     * Set by updateUi so onPrepareOptionsMenu can show the delete item when the menu is built after loading.
     */
    private boolean dataLoaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds.fragment_reject_log, container, false);

        // A recreated view starts with a new empty list, so rows from an earlier load are not
        // shown twice.
        rejectEntries = new ArrayList();

        recyclerView = rootView.findViewById(ViewIds.fragment_reject_log_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
        emptyText = rootView.findViewById(ViewIds.fragment_reject_log_emptyText);
        progressBar = rootView.findViewById(ViewIds.fragment_reject_log_progressBar);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);

        /*
         * Get call log
         */
        Runnable logQuery;
        // Both conditions must hold to read the system call log. An older Android version or a
        // missing permission falls back to the app's own table.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && DeviceUtils.hasPermission(getContext(), "android.permission.READ_CALL_LOG")) {
            logQuery = new Runnable() {

                @Override
                public void run() {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

                    Cursor c = null;
                    try {
                        String[] columns = {
                                CallLog.Calls.NUMBER,
                                CallLog.Calls.DATE
                        };
                        // The "?" is bound to REJECTED_TYPE written as a string, so only rejected
                        // calls match.
                        String where = CallLog.Calls.TYPE + " = ?";
                        String[] args = new String[] {String.valueOf(CallLog.Calls.REJECTED_TYPE)};
                        String sort = CallLog.Calls.DATE + " DESC";

                        // If getActivity() returns null here, the resulting exception reaches the generic
                        // catch and is recorded, and the finally block still calls updateUi.
                        c = getActivity().getContentResolver().query(CallLog.Calls.CONTENT_URI, columns, where, args, sort);

                        // A null cursor or zero rows leaves the list empty, and updateUi then
                        // shows the empty text.
                        if ((c != null) && (c.getCount() > 0)) {
                            // Loop through all Results
                            while (c.moveToNext()) {
                                String phoneNumber = c.getString(c.getColumnIndex(CallLog.Calls.NUMBER));
                                long timestamp = c.getLong(c.getColumnIndex(CallLog.Calls.DATE));

                                rejectEntries.add(new NumberEvent(phoneNumber, timestamp));
                            }
                        }
                    } catch (SecurityException e) {
                        // A SecurityException is only printed, not recorded in Crashlytics. The
                        // entries added before it stay in the list.
                        e.printStackTrace();
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);

                        e.printStackTrace();
                    } finally {
                        if(c != null) {
                            c.close();
                        }

                        // updateUi runs on every exit path, so a failed query still ends with the
                        // progress bar hidden when the activity is available.
                        updateUi();
                    }
                }
            };

        } else {
            logQuery = new Runnable() {

                @Override
                public void run() {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

                    // openDatabase may return null. In that case no query runs, and only a
                    // non-null handle is released later.
                    SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
                    Cursor c = null;

                    try {
                        if(db != null) {
                            // Reads the app's reject_log table, newest first by timestamp.
                            c = db.query("reject_log", new String[]{"*"}, null, null, null, null, "timestamp DESC", null);
                        }

                        if ((c != null) && (c.getCount() > 0)) {
                            // Loop through all Results
                            while (c.moveToNext()) {
                                String phoneNumber = c.getString(c.getColumnIndex("number"));
                                long timestamp = c.getLong(c.getColumnIndex("timestamp"));

                                rejectEntries.add(new NumberEvent(phoneNumber, timestamp));
                            }
                        }

                    } catch (SQLiteException e) {
                        // Only SQLiteException is caught here; the finally block runs whatever the
                        // outcome.
                        e.printStackTrace();
                    } finally {
                        if(c != null) {
                            c.close();
                        }

                        if (db != null) {
                            DatabaseManager.getInstance().release();
                        }

                        updateUi();
                    }
                }
            };
        }

        // One thread is started per onActivityCreated call. It is kept so onDetach can interrupt it.
        loadThread = new Thread(logQuery);
        loadThread.start();
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // Needed so the options menu is prepared and onPrepareOptionsMenu can store menuItem.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDetach() {
        // Kill the thread if it is still running
        if (loadThread != null && loadThread.isAlive()) {
            // Neither loop checks the interrupt flag, so the thread may still finish and call
            // updateUi, which checks getActivity() first.
            loadThread.interrupt();
        }

        super.onDetach();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem searchItem = menu.findItem(ViewIds.action_search);
        // Collapses the search view to its icon whenever the menu is prepared.
        SearchView searchView = (SearchView) searchItem.getActionView();

        searchView.setIconifiedByDefault(true);

        menuItem = menu.findItem(ViewIds.action_delete_reject_log);

        // Show delete menu item if data is already loaded
        if (menuItem != null && (dataLoaded && !rejectEntries.isEmpty())) {
            menuItem.setVisible(true);
        }

    }

    /*
     * Shows the loaded entries on the UI thread
     */
    private void updateUi () {
        // Set before posting to the UI thread so onPrepareOptionsMenu sees the load as done.
        dataLoaded = true;

        // Any exception raised while posting is printed and not rethrown.
        try {
            // When getActivity() is null at this point, the loaded entries are never shown.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if ((rejectEntries == null) || rejectEntries.isEmpty()) {
                            recyclerView.setVisibility(View.GONE);
                            emptyText.setVisibility(View.VISIBLE);

                            // onPrepareOptionsMenu may not have stored the item yet. There is one retry after 1000
                            // ms and nothing further if it is still null then.
                            if(menuItem == null) {
                                Handler handler = new Handler();

                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(menuItem != null) { menuItem.setVisible(false); } // The menu item may not exist yet, so try again after a delay
                                    }
                                }, 1000);
                            } else {
                                menuItem.setVisible(false);
                            }
                        } else {
                            recyclerView.setVisibility(View.VISIBLE);
                            emptyText.setVisibility(View.GONE);

                            // A new adapter is created on each load, sharing rejectEntries with
                            // this fragment.
                            recyclerView.setAdapter(new RejectLogAdapter(rejectEntries));

                            if(menuItem == null) {
                                Handler handler = new Handler();

                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(menuItem != null) { menuItem.setVisible(true); } // The menu item may not exist yet, so try again after a delay
                                    }
                                }, 1000);
                            } else {
                                menuItem.setVisible(true);
                            }
                        }

                        // Runs after both branches, so the progress bar is hidden whether or not
                        // entries were found.
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
