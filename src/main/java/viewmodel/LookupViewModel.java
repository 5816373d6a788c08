/*
 * Carries two one-shot streams, lookup answers and saved history entries. Each is a LiveEvent, so
 * only the observers attached at post time get the value.
 */
package viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import app.model.HistoryEntry;
import model.LookupResult;

/**
 * Activity-scoped: MainActivity posts the answers of its lookups here and SearchFragment shows
 * them. Each value reaches the observers present when it is posted, not a rebuilt view.
 */
public class LookupViewModel extends ViewModel {
    private final LiveEvent<LookupResult> lookupResult = new LiveEvent<>();
    private final LiveEvent<HistoryEntry> history = new LiveEvent<>();

    public LiveData<LookupResult> lookupResult() {
        return lookupResult;
    }

    public LiveData<HistoryEntry> history() {
        return history;
    }

    public void postLookupResult(LookupResult result) {
        lookupResult.setValue(result);
    }

    /**
     * A lookup just saved, for the recent lookups list.
     */
    public void postHistory(HistoryEntry entry) {
        // Goes through LiveEvent.setValue, so like postLookupResult it must run on the main
        // thread.
        history.setValue(entry);
    }
}
