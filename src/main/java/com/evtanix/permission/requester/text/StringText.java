/*
 * Holds a literal string as a Text. resolve ignores the Context and returns the string unchanged.
 * The value round-trips through a Parcel with writeString and the Parcel constructor, or through
 * Gson under "text".
 */
package com.evtanix.permission.requester.text;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public final class StringText extends Text implements Parcelable {
    @SerializedName("text")
    @NonNull
    private final String text;
    @SerializedName("hashCode")
    private int cachedHash;

    public static final Creator<StringText> CREATOR = new Creator<StringText>() {
        @Override
        public StringText createFromParcel(Parcel in) {
            return new StringText(in);
        }

        @Override
        public StringText[] newArray(int size) {
            return new StringText[size];
        }
    };

    protected StringText(@NonNull String text) {
        this.text = text;
    }

    @NonNull
    @Override
    public String resolve(@NonNull Context context) {
        return text;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o instanceof StringText) {
            StringText stringText = (StringText) o;
            return text.equals(stringText.text);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Zero marks a hash not yet computed. An empty string, whose String hash is 0, is
        // therefore hashed again on every call.
        if (cachedHash != 0) {
            return cachedHash;
        }
        return cachedHash = text.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(text);
    }

    protected StringText(@NonNull Parcel in) {
        // requireNonNull makes a Parcel holding a null string fail here with a
        // NullPointerException rather than build a StringText with a null value.
        text = Objects.requireNonNull(in.readString());
    }
}
