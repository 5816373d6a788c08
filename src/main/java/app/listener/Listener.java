/*
 * Declares a callback type that receives androidx lifecycle events and untyped values.
 */
package app.listener;

import androidx.lifecycle.Lifecycle.Event;

public interface Listener {
    void onEvent(Event event);
    void onValue(Object value);
}
