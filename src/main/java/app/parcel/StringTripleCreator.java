/*
 * Rebuilds a StringTriple from a safe-parcel: field ids 1, 2 and 3 become first, second and third,
 * unknown ids are skipped, and any field not present stays null.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class StringTripleCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(final Parcel parcel) {
        // validateObjectHeader returns the position where the object ends; the loop reads fields
        // until the data position reaches it.
        final int end = SafeParcelReader.validateObjectHeader(parcel);
        String string1 = null;
        String string2 = null;
        String string3 = null;
        while (parcel.dataPosition() < end) {
            final int header = SafeParcelReader.readHeader(parcel);
            final int fieldId = SafeParcelReader.getFieldId(header);
            readField: {
                if (fieldId != 1) {
                    if (fieldId != 2) {
                        if (fieldId != 3) {
                            SafeParcelReader.skipUnknownField(parcel, header);
                            break readField;
                        }
                        string3 = SafeParcelReader.createString(parcel, header);
                        break readField;
                    }
                    string2 = SafeParcelReader.createString(parcel, header);
                    break readField;
                }
                string1 = SafeParcelReader.createString(parcel, header);
            }
        }
        // ensureAtEnd checks that reading stopped exactly at that end position.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new StringTriple(string1, string2, string3);
    }
    
    @Override
    public final Object[] newArray(final int size) {
        return new StringTriple[size];
    }
}
