/*
 * Rebuilds UsbApr instances from a Parcel and makes UsbApr arrays for Android's Parcelable
 * unmarshalling.
 */
package com.rallavio.sdk.adp601.hid;

import android.os.Parcel;
import android.os.Parcelable;

final class UsbAprCreator
implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new UsbApr(parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return new UsbApr[size];
    }
}
