package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import j2.a_2;
import j2.b_2;

public final class StringTriple extends a_2 {
    public static final Parcelable.Creator<StringTriple> CREATOR = new StringTripleCreator();
    public final String first;
    public final String second;
    public final String third;
    
    public StringTriple(final String first, final String second, final String third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
    
    @Override
    public final void writeToParcel(final Parcel parcel, final int n) {
        // b_2.b gets the position returned by b_2.a, so the pair must bracket all the fields.
        // Field ids 1 to 3 must match the ids StringTripleCreator reads.
        final int headerStart = b_2.a(parcel);
        b_2.E(parcel, 1, this.first, false);
        b_2.E(parcel, 2, this.second, false);
        b_2.E(parcel, 3, this.third, false);
        b_2.b(parcel, headerStart);
    }
}
