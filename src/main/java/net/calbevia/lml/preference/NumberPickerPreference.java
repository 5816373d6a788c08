/*
 * Holds one int setting edited in a dialog built from the number picker layout. The framework
 * reads android:defaultValue through onGetDefaultValue, then onSetInitialValue loads the stored
 * int, and setValue keeps the field, the stored int and the shown preference in step.
 */
package net.calbevia.lml.preference;

import app.resources.LayoutIds;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

/**
 * An int setting chosen with a NumberPicker (pref_recognise_harasser). SettingsFragment opens
 * app.dialogs.NumberPickerDialogFragment for it; the value is stored with persistInt, so readers
 * use getInt.
 */
public class NumberPickerPreference extends DialogPreference {
    /**
     * Used when the XML gives no android:defaultValue; most readers of the key default to it.
     */
    private static final int DEFAULT_VALUE = 5;

    private int value;

    public NumberPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogLayoutResource(LayoutIds.pref_number_picker_dialog);
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
        // persistInt writes under the preference key only when this preference is set to persist;
        // the field is updated either way.
        persistInt(value);
        notifyChanged();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, DEFAULT_VALUE);
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        // A null default means the XML gave none. A stored int always wins over the default:
        // stored 8 with default 5 gives 8, and nothing stored gives 5.
        setValue(getPersistedInt(defaultValue == null ? DEFAULT_VALUE : (Integer) defaultValue));
    }
}
