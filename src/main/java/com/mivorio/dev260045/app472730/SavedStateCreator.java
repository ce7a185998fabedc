/*
 * Parcelable creator that rebuilds SlidingPanel$SavedState objects from a parcel and makes typed
 * arrays of them.
 */
package com.mivorio.dev260045.app472730;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a SlidingPanel$SavedState from a Parcel.
 */
final class SavedStateCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        return new SlidingPanel$SavedState(in, (byte) 0);
    }

    @Override
    public final Object[] newArray(int size) {
        // The array comes back with every element null.
        return new SlidingPanel$SavedState[size];
    }
}
