/*
 * Wraps an Android string resource id as a Text, so it can travel through a Parcel or Gson JSON as
 * one int. The string is looked up only when resolve gets a Context. Equality and the hash depend
 * on the id alone.
 */
package com.evtanix.permission.requester.text;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.google.gson.annotations.SerializedName;

public final class StringResText extends Text implements Parcelable {
    @SerializedName("textRes")
    @StringRes
    private final int resId;
    /**
     * Gson writes and reads this field under "hashCode", so an object read from JSON starts with
     * the stored value. A copy built from a Parcel starts at zero and computes it again.
     */
    @SerializedName("hashCode")
    private int cachedHash;

    public static final Creator<StringResText> CREATOR = new Creator<StringResText>() {
        @Override
        public StringResText createFromParcel(Parcel in) {
            return new StringResText(in);
        }

        @Override
        public StringResText[] newArray(int size) {
            return new StringResText[size];
        }
    };

    protected StringResText(Parcel in) {
        resId = in.readInt();
    }

    @NonNull
    @Override
    public String resolve(@NonNull Context context) {
        return context.getResources().getString(resId);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o instanceof StringResText) {
            StringResText stringResText = (StringResText) o;
            return resId == stringResText.resId;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Zero means not yet computed. Since the hash is the id itself, an id of 0 is simply
        // recomputed on each call.
        if (cachedHash != 0) {
            return cachedHash;
        }
        return cachedHash = resId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(resId);
    }
}
