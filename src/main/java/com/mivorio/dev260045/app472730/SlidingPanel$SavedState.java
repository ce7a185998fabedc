/*
 * Saved view state for SlidingPanel that stores one int after the superclass state; the Parcel
 * constructor must read fields in the same order writeToParcel writes them.
 */
package com.mivorio.dev260045.app472730;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class SlidingPanel$SavedState extends View.BaseSavedState {
    public static final Parcelable.Creator CREATOR = new SavedStateCreator();
    int savedValue;
    private SlidingPanel$SavedState(Parcel parcel)
    {
        super(parcel);
        savedValue = parcel.readInt();
    }

    /**
     * Package-visible route to the private constructor; the byte argument is unused.
     */
    SlidingPanel$SavedState(Parcel parcel, byte ignored)
    {
        this(parcel);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        super.writeToParcel(parcel, flags);
        parcel.writeInt(savedValue);
    }

}
