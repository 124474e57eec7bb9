/*
 * Base for text that becomes a String only against a Context. The package-private constructor
 * keeps subclasses in this package, and fromString wraps a literal.
 */
package com.evtanix.permission.requester.text;

import android.content.Context;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.JsonAdapter;
import com.evtanix.permission.requester.utils.GenericJsonAdapter;

@JsonAdapter(GenericJsonAdapter.class)
public abstract class Text implements Parcelable {
    Text() {}

    public static Text fromString(@NonNull String value) {
        return new StringText(value);
    }

    @NonNull
    public abstract String resolve(@NonNull Context context);
}
