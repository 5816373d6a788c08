package net.calbevia.lml.activity;

import adapters.HistoryAdapter;
import app.db.CallerDatabase;
import app.db.DatabaseManager;
import app.model.HistoryEntry;
import app.network.DeviceUtils;
import app.resources.LayoutIds;
import resources.MenuIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

import net.calbevia.lml.MyApplication;
import net.calbevia.lml.view.ContextMenuRecyclerView;

/**
 * Lists past lookups from the local "lookups" table, newest first. The delete-history menu item is
 * visible only while this list has entries.
 */
public class HistoryFragment extends Fragment {
    private ContextMenuRecyclerView recyclerView;
    /**
     * The load thread adds to this list and the adapter shows it. The remove action also deletes
     * from it by position, so list indices must keep matching adapter rows.
     */
    private ArrayList historyEntries;
    /**
     * Set only in onPrepareOptionsMenu. It can still be null when loading finishes, which is why the visibility
     * changes fall back to a delayed retry.
     */
    private MenuItem menuItem;
    /**
     * Set by updateUi so onPrepareOptionsMenu can show the delete item if the menu is built after the data arrives.
     */
    private boolean dataLoaded = false;
    private Thread loadThread;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragment_history, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept for onActivityCreated and updateUi. onDetach clears it.
        rootView = view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Falls back to getView() when onViewCreated has not stored the view.
        if (rootView == null) {
            rootView = getView();
        }

        // See if we have history logging enabled
        SharedPreferences prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(getContext());
        // History is shown by default when the preference was never set.
        final boolean showHistory = prefs.getBoolean("pref_history", true);

        if(showHistory) {
            recyclerView = rootView.findViewById(ViewIds.fragment_history_recyclerview);
            recyclerView.setLayoutManager(new LinearLayoutManager(rootView.getContext()));

            registerForContextMenu(recyclerView);

            // A recreated view loads into a fresh list, so its rows are not added to the last one.
            final ArrayList entries = historyEntries = new ArrayList();
            loadThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    // Background priority keeps the database read from competing with the UI
                    // thread.
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

                    // Released in the finally block only when this returned a non-null database,
                    // so every open is paired with exactly one release.
                    SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
                    Cursor c = null;
                    try {
                        if(db != null) {
                            // "last_update DESC" puts the most recently updated lookups first,
                            // which is the display order.
                            c = db.query("lookups", new String[]{"*"}, null, null, null, null, "last_update DESC", null);
                        }
                        if ((c != null) && (c.getCount() > 0)) {
                            // Loop through all Results
                            while (c.moveToNext()) {
                                String name = c.getString(c.getColumnIndex("name"));
                                String phone_number = c.getString(c.getColumnIndex("number"));
                                int accuracy = c.getInt(c.getColumnIndex("accuracy"));
                                int reports = c.getInt(c.getColumnIndex("reports"));
                                long last_update = c.getLong(c.getColumnIndex("last_update"));

                                // The INTEGER column drops the leading 0, so the number is shown in its
                                // local form, e.g. 912345678 becomes "0912345678"; a number
                                // normalizeLocalNumber does not take stays its plain decimal string.
                                String localNumber = DeviceUtils.normalizeLocalNumber(phone_number);
                                if (localNumber == null) {
                                    localNumber = phone_number;
                                }

                                entries.add(new HistoryEntry(localNumber, name, accuracy, reports, last_update));
                            }
                        }
                    } catch(SQLiteException e) {
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }finally {
                        if(c != null) {
                            c.close();
                        }
                        if (db != null) {
                            DatabaseManager.getInstance().release();
                        }
                        // Runs on the load thread. updateUi moves the view work onto the UI
                        // thread.
                        updateUi();
                    }
                }
            });
            loadThread.start();
        } else {
            // History is turned off, so nothing is loaded and the disabled message replaces the
            // progress bar.
            ProgressBar progressBar = rootView.findViewById(ViewIds.fragment_history_progressbar);
            TextView emptyView = rootView.findViewById(ViewIds.fragment_history_emptyview);

            // Set and show the history-disabled-view
            emptyView.setText(StringIds.history_disabled);
            progressBar.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);

            // onPrepareOptionsMenu may not have run yet. One retry after 1000 ms hides the item if it exists by
            // then. onPrepareOptionsMenu never shows it on this path because dataLoaded stays false.
            if(menuItem == null) {
                Handler handler = new Handler();

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The menu item may not exist yet, so try again after a delay
                        if (menuItem != null) { menuItem.setVisible(false); }
                    }
                }, 1000);
            } else {
                menuItem.setVisible(false);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem aOption) {
        ContextMenuRecyclerView.AdapterContextInfo info = (ContextMenuRecyclerView.AdapterContextInfo)aOption.getMenuInfo();
        // The holder can be null. In that case each action shows error_generic instead of acting,
        // and still returns true.
        HistoryAdapter.HistoryHolder holder = (HistoryAdapter.HistoryHolder)recyclerView.findViewHolderForAdapterPosition(info.position);
        int id = aOption.getItemId();
        if (id == ViewIds.action_copy_to_clipboard) {
            // get the clipboard service
            if (holder != null) {
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);

                // create a clip data object
                ClipData clip = ClipData.newPlainText("Phone Number", holder.getNumber());

                // set the clip data object to the clipboard
                if (clipboard != null) { clipboard.setPrimaryClip(clip); }

                // Show toast
                Toast.makeText(getContext(), StringIds.copied, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(), StringIds.error_generic, Toast.LENGTH_SHORT).show();
            }
            return true;
        } else if (id == ViewIds.action_copy_name_to_clipboard) { // Copy name to clipboard
            if (holder != null) {
                // get the clipboard service
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);

                // Create a clip data object
                ClipData clip = ClipData.newPlainText("Name", holder.getName());

                // Set the clip data object to the clipboard
                if (clipboard != null) { clipboard.setPrimaryClip(clip); }

                // Show toast
                Toast.makeText(getContext(), StringIds.copied, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(), StringIds.error_generic, Toast.LENGTH_SHORT).show();
            }
            return true;

        } else if (id == ViewIds.action_call) { // Dial phone number
            if (holder != null) {
                // ACTION_DIAL only fills in the number in the dialer and needs no call permission.
                // The user still has to place the call.
                String uri = "tel:" + holder.getNumber();
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(uri));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getContext(), StringIds.error_generic, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getContext(), StringIds.error_generic, Toast.LENGTH_SHORT).show();
            }
            return true;
        } else if (id == ViewIds.action_add) {
            if (holder != null) {
                String name = holder.getName(), number = holder.getNumber();

                Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);

                intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
                intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);

                // ACTION_INSERT_OR_EDIT lets the user add the number to an existing or new
                // contact. If nothing handles it, ACTION_INSERT with the same extras is tried. If
                // that also fails, the action is dropped after a stack trace.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e1) {
                    Intent intentOld = new Intent(Intent.ACTION_INSERT);

                    intentOld.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
                    intentOld.putExtra(ContactsContract.Intents.Insert.NAME, name);
                    intentOld.putExtra(ContactsContract.Intents.Insert.PHONE, number);

                    try {
                        startActivity(intentOld);
                    } catch (ActivityNotFoundException e2) {
                        e2.printStackTrace();
                    }
                }
            } else {
                Toast.makeText(getContext(), StringIds.error_generic, Toast.LENGTH_SHORT).show();
            }
            return true;
        } else if (id == ViewIds.action_remove_from_history) {
            if (holder != null) {
                // Stored rows for this number are deleted first. The list and adapter change only
                // when that succeeds, so a row never disappears from the screen while it is still
                // stored.
                boolean deleted = CallerDatabase.deleteLookupsByNumber(holder.getNumber());
                if (deleted) {
                    // The list and the adapter are both changed at the same position so the
                    // remaining rows keep matching their indices.
                    historyEntries.remove(info.position);
                    recyclerView.getAdapter().notifyItemRemoved(info.position);

                    // Removing the last entry switches to the empty view and hides the delete
                    // item, the same state updateUi sets for an empty load.
                    if (historyEntries.isEmpty()) {
                        TextView emptyView = getActivity().findViewById(ViewIds.fragment_history_emptyview);

                        recyclerView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);

                        if(menuItem != null) {
                            menuItem.setVisible(false);
                        }
                    }
                }
            } else {
                Toast.makeText(getContext(), StringIds.error_generic, Toast.LENGTH_SHORT).show();
            }
            return true;
        } else {
            return super.onContextItemSelected(aOption);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Each fragment instance starts with a fresh list, so entries from an earlier instance are
        // not carried over.
        historyEntries = new ArrayList();
    }

    @Override
    public void onDestroy() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
        // Purging old lookups is on by default when the preference was never set.
        boolean isEnabled = prefs.getBoolean("pref_history_delete_old", true);

        if (isEnabled) {
            try {
                // Any exception from the purge is recorded in Crashlytics and swallowed so
                // super.onDestroy still runs.
                CallerDatabase.purgeOldLookups();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // Kill the thread if it is still running
        if (loadThread != null && loadThread.isAlive()) {
            // The query loop never checks the interrupt flag, so the thread may still run to
            // updateUi. updateUi then checks getActivity() and isAdded() before posting any view work.
            loadThread.interrupt();
        }

        // After this, a late updateUi has to fetch the root again through getView() and does no view
        // work if that returns null.
        recyclerView = null;

        DeviceUtils.recycleView(rootView);
        rootView = null;

        super.onDetach();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem searchItem = menu.findItem(ViewIds.action_search);
        SearchView searchView =
                (SearchView) searchItem.getActionView(); //androidx.appcompat.widget.SearchView

        // The search field starts collapsed to its icon.
        searchView.setIconifiedByDefault(true);

        menuItem = menu.findItem(ViewIds.action_delete_history);

        // Show delete menu item if data is already loaded
        if (menuItem != null && (dataLoaded && !historyEntries.isEmpty())) {
            menuItem.setVisible(true);
        }

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Inflate the context menu
        getActivity().getMenuInflater().inflate(MenuIds.context_menu_history, menu);
    }

    /*
     * Shows the loaded history on the UI thread
     */
    private void updateUi () {
        FirebaseCrashlytics log = FirebaseCrashlytics.getInstance();
        log.log("done Reading Database (HF)");
        // Set before the UI post so a menu created in between still sees the load as done.
        dataLoaded = true;

        try {
            // When this check fails, the loaded entries are never shown.
            if (getActivity() != null && isAdded()) { // Make sure activity is available and fragment is still alive
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // onDetach may have cleared rootView. It is fetched again, and all view work is
                        // skipped if it is still null.
                        if (rootView == null) {
                            rootView = getView();
                        }

                        if (rootView != null) {
                            TextView emptyView = rootView.findViewById(ViewIds.fragment_history_emptyview);
                            ProgressBar progressBar = rootView.findViewById(ViewIds.fragment_history_progressbar);

                            progressBar.setVisibility(View.GONE);

                            if ((historyEntries == null) || historyEntries.isEmpty()) {
                                recyclerView.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);

                                // Same single retry as in onActivityCreated: one attempt after 1000 ms and no
                                // further tries.
                                if (menuItem == null) {
                                    Handler handler = new Handler();

                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The menu item may not exist yet, so try again after a delay
                                            if (menuItem != null) {
                                                menuItem.setVisible(false);
                                            }
                                        }
                                    }, 1000);
                                } else {
                                    menuItem.setVisible(false);
                                }

                            } else {
                                emptyView.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                                // A new adapter is created on every load and shares historyEntries
                                // with this fragment, so removals in onContextItemSelected act on the list this
                                // adapter shows.
                                recyclerView.setAdapter(new HistoryAdapter(historyEntries));

                                if (menuItem == null) {
                                    Handler handler = new Handler();

                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The menu item may not exist yet, so try again after a delay
                                            if (menuItem != null) {
                                                menuItem.setVisible(true);
                                            }
                                        }
                                    }, 1000);
                                } else {
                                    menuItem.setVisible(true);
                                }
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Failures while posting to the UI thread are recorded rather than thrown out of the
            // load thread.
            log.recordException(e);
        }
    }

}
