/*
 * Lists the incoming and missed calls of the last 56 days, one row per number with its call count,
 * and offers per-row actions from a context menu. A CursorLoader runs the grouped query,
 * populateCallLog turns the cursor into CallRecord entries and toggles the list, empty text and
 * clear menu item, and onStart reloads whenever no load is running. Separately, a CallsViewModel
 * shared through the activity pushes lookup results into a caller card, and a "rotate_request"
 * fragment result switches a spinning-icon loading state on or off. The host must implement
 * OnShowRewardedAdListener and is also cast to MainActivity.
 */
package net.calbevia.lml.activity;

import app.resources.ColorIds;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.RawIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import adapter.CallLogAdapter;

import app.db.CallerDatabase;

import app.model.BlockEntry;
import app.model.CallRecord;
import model.LookupState;

import viewmodel.CallsViewModel;

import app.network.DeviceUtils;

import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentResultListener;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.navigation.Navigation;
import androidx.preference.PreferenceManager;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.calbevia.lml.MyApplication;

public class UnknownCallsFragment
        extends Fragment
        implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener {

    /**
     * Together with the GROUP BY appended to the selection in onCreateLoader, each returned row is
     * one number, with "count" holding how many matching calls that number had.
     */
    private static final String[] CALL_LOG_PROJECTION = new String[] {"COUNT(number) AS count", "*"};

    private CallsViewModel viewModel;
    /**
     * Computed once when the fragment instance is built: 4838400000 ms is 56 days, so every reload
     * by this instance, including restarts from onStart, keeps the same cut-off rather than a
     * moving one.
     */
    private final String sinceDate = String.valueOf(Calendar.getInstance().getTimeInMillis() - 4838400000L);
    /**
     * Bound in order to the three placeholders of the selection: the date cut-off, then the two
     * call types.
     */
    private final String[] queryArgs = {sinceDate, String.valueOf(CallLog.Calls.INCOMING_TYPE), String.valueOf(CallLog.Calls.MISSED_TYPE)};

    private View rootView;
    private AppCompatTextView emptyText;
    private ProgressBar progressBar;
    private ListView listView;
    private MenuItem clearMenuItem;
    /**
     * Rebuilt by each load and handed to the adapter; the delete action removes from it by list
     * position, so its order must match the rows shown.
     */
    private List entries;
    private CallLogAdapter adapter;
    private AppCompatImageView iconView;
    private CountDownTimer countDownTimer;
    /**
     * Set by the first populateCallLog; until then onPrepareOptionsMenu leaves the clear item
     * hidden.
     */
    private boolean loaded = false;

    /**
     * Set in onAttach and cleared in onDetach, so it is only usable while the fragment is
     * attached.
     */
    private OnShowRewardedAdListener listener;

    private final String logTag = UnknownCallsFragment.class.getSimpleName();

    /**
     * Called by the lookup action with an already normalised number when the user is not premium.
     */
    public interface OnShowRewardedAdListener {
        void showRewardedAd(String phoneNumber);
    }

    @Override
    public void onCreateContextMenu(@NonNull ContextMenu menu, @NonNull View _view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, _view, menuInfo);
        // Registered on the list in onActivityCreated, so this menu appears on a long press of a
        // call row.
        requireActivity().getMenuInflater().inflate(RawIds.callContextMenu, menu);
    }

    @Override
    public boolean onContextItemSelected(@NonNull MenuItem item) {
        // The position is the long-pressed row, used both to fetch its CallRecord and, for
        // deletion, to remove it from entries.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        CallRecord callRecord = (CallRecord) listView.getItemAtPosition(info.position);

        if(item.getItemId()==ViewIds.copyNumber) {
            ClipboardManager clipboard = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Phone Number", callRecord.getNumber());
            if (clipboard != null) {
                clipboard.setPrimaryClip(clip);
            }
            Toast.makeText(getContext(), StringIds.numberCopied, Toast.LENGTH_SHORT).show();
            return true;
        }

        else if(item.getItemId()==ViewIds.showNumber) {
            ((MainActivity) getActivity()).onNumberSelected(callRecord.getNumber());
            return true;
        }

        else if(item.getItemId()==ViewIds.lookupNumber) {
            // A lookup needs a connection and a number that DeviceUtils.normalizeLocalNumber accepts. Each
            // failure gets its own snackbar.
            if (DeviceUtils.isNetworkAvailable(getContext())) {
                String formattedNumber = DeviceUtils.normalizeLocalNumber(callRecord.getNumber());
                if (formattedNumber != null) {
                    // Premium users go straight to the lookup destination with "trial" false;
                    // others get the rewarded-ad path through the host listener, which receives
                    // the normalised number, not the raw one.
                    if (((MainActivity) requireActivity()).premium) {
                        Bundle args = new Bundle();
                        args.putString("number", formattedNumber);
                        args.putBoolean("trial", false);
                        Navigation.findNavController(rootView).navigate(ViewIds.lookupDestination, args);
                    } else {
                        listener.showRewardedAd(formattedNumber);
                    }
                } else {
                    Snackbar.make(rootView, StringIds.invalidNumber, Snackbar.LENGTH_LONG).show();
                }
            } else {
                Snackbar.make(rootView, StringIds.noConnection, Snackbar.LENGTH_LONG).show();
            }
            return true;
        }

        else if(item.getItemId()==ViewIds.callNumber) {
            String uri = "tel:" + callRecord.getNumber();
            // ACTION_DIAL only opens the dialer with the number filled in, without placing the
            // call; if no app handles it, a toast reports the error.
            Intent dialIntent = new Intent(Intent.ACTION_DIAL);
            dialIntent.setData(Uri.parse(uri));
            try {
                startActivity(dialIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getContext(), StringIds.error, Toast.LENGTH_SHORT).show();
            }
            return true;
        }

        else if(item.getItemId()==ViewIds.blockNumber) {
            // On Android P and later the number is put on the clipboard and the system
            // blocked-numbers screen is opened, so the user can paste it there; any failure to
            // open that screen is only printed.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ClipboardManager clipboard = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Phone Number", callRecord.getNumber());
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                }
                Toast.makeText(getContext(), StringIds.numberCopied, Toast.LENGTH_SHORT).show();
                TelecomManager tm = (TelecomManager) requireContext().getSystemService(Context.TELECOM_SERVICE);
                try {
                    Intent i = tm.createManageBlockedNumbersIntent();
                    startActivity(i, null);
                } catch (Exception e){
                    e.printStackTrace();
                }
                return true;
            } else {
                // Below P the number goes into the app's own block table tagged "manual", and the
                // result code picks the message: inserted, already present (conflict), or any
                // other code as a failure.
                int blockResult = CallerDatabase.insertBlock(new BlockEntry(callRecord.getNumber(), "manual"));
                String blockMessage;
                if (blockResult == CallerDatabase.insertedCode) {
                    blockMessage = getString(StringIds.blockAdded, callRecord.getNumber());
                } else if (blockResult == CallerDatabase.conflictCode) {
                    blockMessage = getString(StringIds.blockExists, callRecord.getNumber());
                } else blockMessage = getString(StringIds.blockFailed, callRecord.getNumber());
                Snackbar.make(rootView, blockMessage, Snackbar.LENGTH_LONG).show();
                return true;
            }
        }

        else if (item.getItemId()==ViewIds.deleteCalls) {
            // The row leaves the list only when the database reports the delete succeeded;
            // removing the last row switches to the empty text and hides the clear action instead
            // of refreshing the adapter.
            if (CallerDatabase.deleteCallLogsByNumber(callRecord.getNumber())) {
                entries.remove(info.position);
                if (entries.isEmpty()) {
                    listView.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                    if (clearMenuItem != null) {
                        clearMenuItem.setVisible(false);
                    }
                } else adapter.notifyDataSetChanged();
            }
            return true;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);  // Tell the system that this fragment fills the menu
        return inflater.inflate(LayoutIds.fragmentUnknownCalls, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Kept for snackbars, navigation and the card lookups in showContactCard, showNumberCard
        // and showLoadingState.
        rootView = view;

        iconView = view.findViewById(ViewIds.contactIcon);
        listView = view.findViewById(ViewIds.callList);
        progressBar = view.findViewById(ViewIds.progress);
        emptyText = view.findViewById(ViewIds.emptyText);

        // Get reference to ViewModel
        viewModel = new ViewModelProvider(requireActivity()).get(CallsViewModel.class);

        // Get reference to lookup data and observe changes in the data
        viewModel.getLookupState().observe(getViewLifecycleOwner(), new Observer<LookupState>() {
            @Override
            public void onChanged(LookupState lookupState) {
                // If we find the contact,
                // populate the caller card with it.
                if(lookupState.isContact()) showContactCard(lookupState.getContactName(), lookupState.getDetails(), lookupState.getReportedCount());
                // If not, populate the card with the lookup data.
                else showNumberCard(lookupState.getNumber(), lookupState.getCallerName(), lookupState.getDetails(), lookupState.getReportTotal(), lookupState.getReportedCount());
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap sends the row's raw number to the host activity, as the showNumber context action
        // does.
        CallRecord callRecord = (CallRecord) listView.getItemAtPosition(position);
        // Inform the activity a number is selected
        ((MainActivity) getActivity()).onNumberSelected(callRecord.getNumber());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement the interface; otherwise the cast failure is rethrown
        // with a message naming that context.
        try {
            listener = (OnShowRewardedAdListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnShowRewardedAdListener");
        }
    }

    @Override
    public void onDetach() {
        // Drop the reference to the activity's listener
        listener = null;
        super.onDetach();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Listen for rotate request
        getParentFragmentManager().setFragmentResultListener("rotate_request", this, new FragmentResultListener() {
            @Override
            public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
                Log.d(logTag, "Got Result for: " + requestKey);
                // Start loading state
                if (result.getBoolean("rotate")) showLoadingState();
                    // Stop loading state
                else hideLoadingState();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onViewCreated, so listView is already bound when the click and context-menu
        // hooks are set.
        super.onActivityCreated(savedInstanceState);

        //create the context Menu
        listView.setOnItemClickListener(this);
        registerForContextMenu(listView);

        // Prepare the loader. Either re-connect with an existing one, or start a new one.
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @Override
    public void onDestroyView() {
        // The loading timer animates a view of this layout, so it stops with it.
        hideLoadingState();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Old entries are purged from the app database once this fragment is destroyed, not on
        // every view teardown.
        CallerDatabase.purgeOldCallLogs();
        super.onDestroy();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The GROUP BY sits inside the selection string, so the query keeps calls newer than
        // sinceDate of the incoming or missed type, groups them by number and orders the groups
        // newest first.
        return new CursorLoader(requireContext(),
                CallRecord.CONTENT_URI,
                CALL_LOG_PROJECTION,
                "date > ? AND (type = ? OR type = ?) GROUP BY number",
                queryArgs,
                "date DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        populateCallLog(loader, data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The entries were already copied out of the cursor into CallRecord objects, so nothing
        // here needs to be released.
        Log.i(logTag, "onLoaderReset");
    }

    @Override
    public void onStart() {
        super.onStart();

        // Restart the loader if none is running.
        if (!LoaderManager.getInstance(this).hasRunningLoaders()) {
            LoaderManager.getInstance(this).restartLoader(0, null, this);
        }
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The search action starts collapsed to its icon.
        SearchView searchView = (SearchView) menu.findItem(ViewIds.action_search).getActionView();
        searchView.setIconifiedByDefault(true);

        // Clear menu item
        clearMenuItem = menu.findItem(ViewIds.clearCalls);

        // Menu preparation and loading can run in either order: if the load finished while
        // clearMenuItem was still null, this is where the clear item becomes visible.
        if (loaded && entries != null && !entries.isEmpty()) {
            clearMenuItem.setVisible(true);
        }
    }

    /**
     * Each load leaves exactly one of two states: the list with its clear action shown, or the
     * empty text; the progress bar is hidden either way.
     */
    public void populateCallLog(Loader<Cursor> loader, Cursor data) {
        // A reload starts from a hidden list, empty text and clear action; the branches below
        // show what this load found.
        listView.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
        if (clearMenuItem != null) clearMenuItem.setVisible(false);
        if(data != null){

            // "count" is the alias from CALL_LOG_PROJECTION; the other columns come through the
            // "*" part.
            final int countColumn = data.getColumnIndex("count");
            final int numberColumn = data.getColumnIndex(CallLog.Calls.NUMBER);
            final int dateColumn = data.getColumnIndex(CallLog.Calls.DATE);
            final int typeColumn = data.getColumnIndex(CallLog.Calls.TYPE);

            entries = new ArrayList<CallRecord>();
            if (data.getCount() > 0) {
                while (data.moveToNext()){
                    final String number = data.getString(numberColumn);
                    // Rows with an empty number, or one DeviceUtils.normalizeLocalNumber rejects (hidden
                    // or malformed callers), are skipped entirely and not counted.
                    if (!TextUtils.isEmpty(number)) {
                        // Rows whose number is empty or rejected by normalizeLocalNumber are
                        // skipped; a cursor of three rows, one with an empty number, yields two
                        // entries.
                        if (DeviceUtils.normalizeLocalNumber(number) != null) {
                            final long date = data.getLong(dateColumn);
                            final int type = data.getInt(typeColumn);
                            final int count = data.getInt(countColumn);
                            final CallRecord record = new CallRecord(number, date, type, count);
                            entries.add(record);
                        }
                    }
                }
                // A new adapter is built for each non-empty load, since entries itself was
                // replaced.
                if (!entries.isEmpty()) {
                    adapter = new CallLogAdapter(getContext(), LayoutIds.callListItem, ViewIds.itemText, entries);
                    progressBar.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    listView.setAdapter(adapter);
                    if (clearMenuItem != null) {
                        clearMenuItem.setVisible(true);
                    }
                } else {
                    // Every row was skipped, so the result is shown the same way as an empty
                    // cursor.
                    progressBar.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                }
            } else {
                progressBar.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
            }
        } else {
            progressBar.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        }
        // Set after every load, including a null cursor, so the options menu may then decide on
        // the clear item itself.
        loaded = true; // flag to know if it's ok to set a clear menu item.
    }

    /**
     * Also used by showLoadingState to show the loading title and details with a count of 0. The
     * harasser threshold comes from the "pref_recognise_harasser" preference, default 7: a count
     * of 7 shows the reported line, a count of 6 hides it.
     */
    public void showContactCard(String contactName, String org, int reportedCount) {

        // Get references to the card elements
        AppCompatTextView primaryText = rootView.findViewById(ViewIds.primaryText);
        primaryText.setVisibility(View.VISIBLE);
        AppCompatTextView secondaryText = rootView.findViewById(ViewIds.secondaryText);
        secondaryText.setVisibility(View.VISIBLE);
        AppCompatTextView numberText = rootView.findViewById(ViewIds.numberText);
        numberText.setVisibility(View.GONE);
        AppCompatTextView ratingText = rootView.findViewById(ViewIds.ratingText);

        // Set card contents
        primaryText.setText(contactName);
        if (org != null && !org.isEmpty()) {
            secondaryText.setText(org);
            secondaryText.setVisibility(View.VISIBLE);
        } else secondaryText.setVisibility(View.GONE);
        // Contacts have no rating, so the rating badge is hidden.
        ratingText.setVisibility(View.GONE);

        // Set add number image to saved contact image
        if (iconView == null) iconView = rootView.findViewById(ViewIds.contactIcon);
        // Removes the add-contact action a previous number card may have set on the same icon.
        iconView.setOnClickListener(null); // no action on the icon
        iconView.setImageDrawable(ContextCompat.getDrawable(getContext(), DrawableIds.contactSaved));

        // Check if phone number is frequent harasser
        AppCompatTextView reportedTv = rootView.findViewById(ViewIds.reportedText);
        int reportedThreshold = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("pref_recognise_harasser", 7);
        if (reportedCount >= reportedThreshold) {
            // Set added image to the frequent harasser colour
            iconView.setColorFilter(ContextCompat.getColor(getContext(), ColorIds.levelLow));
            reportedTv.setText(getString(StringIds.reportedTimes, reportedCount));
            reportedTv.setVisibility(View.VISIBLE);
        } else {
            // Set added image to the default colour
            if (MyApplication.getInstance().isActive()) {
                iconView.setColorFilter(ContextCompat.getColor(getContext(), ColorIds.iconActive));
            } else iconView.setColorFilter(ContextCompat.getColor(getContext(), ColorIds.iconDefault));
            reportedTv.setVisibility(View.GONE);
        }
    }

    /**
     * name and riskInfo are tested with isEmpty, so both must be non-null; an empty one simply
     * hides its text view.
     */
    public void showNumberCard(String number, String name, String riskInfo, int reportTotal, int reportedCount) {
        // Get references to the card elements
        AppCompatTextView primaryText = rootView.findViewById(ViewIds.primaryText);
        if (name.isEmpty()) {
            primaryText.setVisibility(View.GONE);
        } else {
            primaryText.setText(name);
            primaryText.setVisibility(View.VISIBLE);
        }
        AppCompatTextView secondaryText = rootView.findViewById(ViewIds.secondaryText);
        if (riskInfo.isEmpty()) {
            secondaryText.setVisibility(View.GONE);
        } else {
            secondaryText.setText(riskInfo);
            secondaryText.setVisibility(View.VISIBLE);
        }
        AppCompatTextView numberText = rootView.findViewById(ViewIds.numberText);
        numberText.setText(number);
        numberText.setVisibility(View.VISIBLE);
        AppCompatTextView ratingText = rootView.findViewById(ViewIds.ratingText);

        // Set the rating background by report total
        if (reportTotal > 4) {
            ratingText.setBackgroundResource(ColorIds.levelHigh);
        } else if (reportTotal > 2) {
            ratingText.setBackgroundResource(ColorIds.levelMedium);
        } else {
            ratingText.setBackgroundResource(ColorIds.levelLow);
        }
        ratingText.setVisibility(View.VISIBLE);

        // On click listener for "add to contact" image
        if (iconView == null) iconView = rootView.findViewById(ViewIds.contactIcon);
        // The click asks the contacts app to insert or edit a contact prefilled with the name and
        // number captured from this card.
        iconView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_INSERT_OR_EDIT);
                i.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
                i.putExtra(ContactsContract.Intents.Insert.NAME, name);
                i.putExtra(ContactsContract.Intents.Insert.PHONE, number);
                startActivity(i);
            }
        });
        iconView.setImageDrawable(ContextCompat.getDrawable(getContext(), DrawableIds.contactAdd));

        // Check if phone number is frequent harasser
        AppCompatTextView reportedTv = rootView.findViewById(ViewIds.reportedText);
        // Same threshold and default as in showContactCard, so both cards flag a number at the
        // same report count.
        int reportedThreshold = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("pref_recognise_harasser", 7);
        if (reportedCount >= reportedThreshold) {
            // Set add number image to the frequent harasser colour
            iconView.setColorFilter(ContextCompat.getColor(getContext(), ColorIds.levelLow));
            reportedTv.setText(getString(StringIds.reportedTimes, reportedCount));
            reportedTv.setVisibility(View.VISIBLE);
        } else {
            // Set add number image to the default colour
            if (MyApplication.getInstance().isActive()) {
                iconView.setColorFilter(ContextCompat.getColor(getContext(), ColorIds.iconActive));
            } else iconView.setColorFilter(ContextCompat.getColor(getContext(), ColorIds.iconDefault));
            reportedTv.setVisibility(View.GONE);
        }
    }

    /**
     * The icon is tinted first, then spun by a timer, then the card shows the loading text and the
     * list is disabled until hideLoadingState.
     */
    public void showLoadingState() {
        // Icon colour depends on whether the app is active
        int color;
        if (MyApplication.getInstance().isActive()) {
            color = getResources().getColor(ColorIds.iconActive);
        } else color = getResources().getColor(ColorIds.iconDefault);
        // Set add to contact image color
        if (iconView == null) iconView = rootView.findViewById(ViewIds.contactIcon);
        iconView.setColorFilter(color);

        // Countdown timer to flick; one still running from an earlier request is stopped first.
        if (countDownTimer != null) countDownTimer.cancel();
        // 90000 ms with a 600 ms interval gives about 150 ticks; each starts a 500 ms rotation, so
        // the spins do not overlap.
        countDownTimer = new CountDownTimer(90000, 600) {
            ObjectAnimator animator;

            public void onTick(long millisUntilFinished) {
                // Rotate the icon 360 degrees
                float rotateFloat;
                // Rotation alternates between 360 and 0: an icon resting at 360 spins back to 0,
                // any other angle spins to 360.
                if (iconView.getRotation() == 360f) rotateFloat = 0f;
                else rotateFloat = 360f;
                animator = ObjectAnimator.ofFloat(iconView, "rotation", rotateFloat);
                animator.setDuration(500);
                animator.start();
            }

            public void onFinish() {
                animator.cancel();
            }
        }.start();

        // Display Loading message
        showContactCard(getString(StringIds.loadingTitle), getString(StringIds.loadingDetails), 0);
        listView.setEnabled(false);
    }

    public void hideLoadingState() {
        // Stop flicking
        if (countDownTimer != null) countDownTimer.cancel();
        // The null check lets this run when no list has been bound.
        if (listView != null) listView.setEnabled(true);
    }
}
