/*
 * A key/value pair with optional tips text, parcelable for passing between Android components. It
 * has helpers that test the key against one or several candidates.
 */
package com.evtanix.plat.kaihu.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Dict implements Parcelable {

    private String key;
    private String value;
    private String tips;

    public Dict(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getTips() {
        return tips;
    }

    public String getValue() {
        return value;
    }

    /**
     * True when any argument matches the key, so with key "b", isKeyIn("a", "b") returns true. A
     * null array, no arguments or a null own key return false.
     */
    public boolean isKeyIn(String... key) {
        if (null != key) {
            for (String k : key) {
                if (keyEquals(k)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean keyEquals(String key) {
        // A null own key never matches, not even a null argument. Otherwise matching is a
        // case-sensitive String.equals.
        return null != this.key && this.key.equals(key);
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setTips(String tipsn) {
        this.tips = tipsn;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order key, value, tips must match the reads in the Parcel constructor below.
        dest.writeString(key);
        dest.writeString(value);
        dest.writeString(tips);
    }

    public static final Creator<Dict> CREATOR = new Creator<Dict>() {
        public Dict createFromParcel(Parcel in) {
            return new Dict(in);
        }

        public Dict[] newArray(int size) {
            return new Dict[size];
        }
    };

    public Dict() {
    }

    public Dict(Parcel in) {
        key = in.readString();
        value = in.readString();
        tips = in.readString();
    }


}
