/*
 * Shows a NumberPicker for a NumberPickerPreference. newInstance stores the preference key as the
 * argument the base class uses to find the preference. onBindDialogView sets the 1 to 100 range
 * and starts at the stored value. onDialogClosed saves the picked value when the dialog is
 * confirmed and the change listener accepts it.
 */
package app.dialogs;

import app.resources.ViewIds;

import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import androidx.preference.PreferenceDialogFragmentCompat;

import net.calbevia.lml.preference.NumberPickerPreference;

/**
 * The dialog of a NumberPickerPreference. The threshold is a number of reports: at least 1, since
 * 0 would mark every number, and at most MAX_VALUE.
 */
public class NumberPickerDialogFragment extends PreferenceDialogFragmentCompat {
    private static final int MIN_VALUE = 1;
    private static final int MAX_VALUE = 100;

    private NumberPicker picker;

    public static NumberPickerDialogFragment newInstance(String key) {
        final NumberPickerDialogFragment fragment = new NumberPickerDialogFragment();
        final Bundle b = new Bundle(1);
        b.putString(ARG_KEY, key);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        picker = view.findViewById(ViewIds.pref_number_picker);
        picker.setMinValue(MIN_VALUE);
        picker.setMaxValue(MAX_VALUE);
        // Scrolling stops at 1 and 100 instead of wrapping round.
        picker.setWrapSelectorWheel(false);
        int value = ((NumberPickerPreference) getPreference()).getValue();
        // Clamps a stored value outside the range: 0 shows as 1 and 250 as 100.
        picker.setValue(Math.max(MIN_VALUE, Math.min(MAX_VALUE, value)));
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            // Takes a value still being typed into the picker.
            picker.clearFocus();
            int value = picker.getValue();
            NumberPickerPreference preference = (NumberPickerPreference) getPreference();
            // A listener returning false keeps the old value.
            if (preference.callChangeListener(value)) {
                preference.setValue(value);
            }
        }
    }
}
