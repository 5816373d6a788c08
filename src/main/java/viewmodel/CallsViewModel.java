/*
 * Keeps the latest lookup state in plain LiveData, so an observer that attaches later still gets
 * the last value at once.
 */
package viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import model.LookupState;

/**
 * Activity-scoped: MainActivity posts what it found for the number selected in
 * UnknownCallsFragment, whose caller card shows it (again when its view is rebuilt).
 */
public class CallsViewModel extends ViewModel {
    private final MutableLiveData<LookupState> lookupState = new MutableLiveData<>();

    public LiveData<LookupState> getLookupState() {
        return lookupState;
    }

    public void postLookupState(LookupState state) {
        // setValue must be called on the main thread.
        lookupState.setValue(state);
    }
}
