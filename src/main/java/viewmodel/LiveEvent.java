/*
 * Counts each set value and wraps every observer, so a value is passed on only when the count has
 * moved past what that wrapper last saw.
 */
package viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

/**
 * LiveData that gives an observer only the values set after it started observing. A view that is
 * rebuilt observes again and so does not get the last value a second time.
 */
public class LiveEvent<T> extends MutableLiveData<T> {
    private int version = 0;

    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer) {
        super.observe(owner, new Observer<T>() {
            // Taken at observe time. The value already held is replayed on attach, but seen equals
            // version then, so it is dropped.
            private int seen = version;

            @Override
            public void onChanged(T value) {
                if (seen < version) {
                    seen = version;
                    observer.onChanged(value);
                }
            }
        });
    }

    @Override
    public void setValue(T value) {
        version++;
        super.setValue(value);
    }
}
