/*
 * Immutable description of one permission request shown by the dialogs: the permission names plus
 * a Text title and description, each resolved to a string against a Context. Instances come from
 * of(...) and Builder, travel to a dialog as a Parcelable in its arguments, and are rebuilt from a
 * Parcel by CREATOR. Equality and the cached hash both use the array contents, title and
 * description.
 */
package com.evtanix.permission.requester;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evtanix.permission.requester.text.Text;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Permission ( data class for dialog displaying )
 */
public final class Permission implements Parcelable {

    @NonNull
    private final String[] permissions;

    @NonNull
    private final Text title;

    @NonNull
    private final Text description;

    /**
     * Lazily computed hash; 0 means it has not been computed yet.
     */
    private int hashCache; /* 0 */

    Permission(@NonNull String[] permissions,
               @NonNull Text title,
               @NonNull Text description) {
        this.title = title;
        this.description = description;
        this.permissions = permissions;
    }

    @NonNull
    public static Builder of(@NonNull String... permissionArray) {
        // Rejects an empty request up front, so of() with no arguments throws
        // IllegalArgumentException.
        if (permissionArray.length == 0) {
            throw new IllegalArgumentException("permissionArray is empty!");
        }
        return new Builder(permissionArray);
    }

    @NonNull
    public Text getDescription() {
        return description;
    }

    @NonNull
    public String resolveDescription(@NonNull Context c) {
        return description.resolve(c);
    }

    @NonNull
    public List<String> getPermissionList() {
        // Returns a new mutable list on each call, so changes by the caller do not reach this
        // instance.
        return new ArrayList<>(Arrays.asList(permissions));
    }

    @NonNull
    public String[] getPermissionArray() {
        // Hands out a copy so callers cannot change the stored array.
        return (String[]) permissions.clone();
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof Permission) {
            Permission r = (Permission) obj;
            // Compares element by element in order, so {A, B} and {B, A} are not equal.
            if (!Arrays.equals(permissions, r.permissions)) {
                return false;
            }
            if (!title.equals(r.title)) {
                return false;
            }
            return description.equals(r.description);
        }
        return false;
    }

    @NonNull
    public Text getTitle() {
        return title;
    }

    @NonNull
    public String resolveTitle(@NonNull Context c) {
        return title.resolve(c);
    }

    @Override
    public int hashCode() {
        int ret = hashCache;
        // If the combined hash is itself 0, the cache never fills and the value is recomputed on
        // every call.
        if (ret == 0) {
            ret = Arrays.hashCode(permissions);
            ret = 31 * ret + title.hashCode();
            ret = 31 * ret + description.hashCode();
            hashCache = ret;
        }
        return ret;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order title, description, permissions must match the read order in the Parcel
        // constructor.
        dest.writeParcelable(title, 1);
        dest.writeParcelable(description, 2);
        dest.writeStringArray(permissions);
    }

    protected Permission(Parcel in) {
        // A missing value on read throws NullPointerException instead of building a Permission
        // with null fields.
        title = Objects.requireNonNull(in.readParcelable(Text.class.getClassLoader()));
        description = Objects.requireNonNull(in.readParcelable(Text.class.getClassLoader()));
        permissions = Objects.requireNonNull(in.createStringArray());
    }

    public static final Creator<Permission> CREATOR = new Creator<Permission>() {
        @Override
        public Permission createFromParcel(Parcel source) {
            return new Permission(source);
        }

        @Override
        public Permission[] newArray(int size) {
            return new Permission[size];
        }
    };

    /**
     * Builder of Permission ( the fashion of fluent interface )
     */
    public static class Builder {
        @NonNull
        private final String[] permissions;

        private Text title;

        private Text description;

        public Builder(@NonNull String[] permissions) {
            this.permissions = permissions;
        }

        /**
         * Title and description are not checked here; the dialogs resolve both, so set them before
         * build.
         */
        public Permission build() {
            return new Permission(permissions, title, description);
        }

        public Builder setDescription(@NonNull Text description) {
            this.description = description;
            return this;
        }

        /**
         * Wraps a plain string with Text.fromString; setDescription takes an existing Text
         * instead.
         */
        public Builder setDescriptionText(@NonNull String description) {
            this.description = Text.fromString(description);
            return this;
        }

        public Builder setTitle(@NonNull Text title) {
            this.title = title;
            return this;
        }

        public Builder setTitleText(@NonNull String title) {
            this.title = Text.fromString(title);
            return this;
        }
    }

}
