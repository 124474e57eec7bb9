/*
 * Parcelable holder of five strings named first through fifth. writeToParcel writes them from
 * first to fifth, and the Parcel constructor reads them back in that same order, so the sequence
 * of those two methods matters, not the order of the field declarations.
 */
package com.evtanix.plat.kaihu.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WtQs implements Parcelable {
    private String fifth;
    private String first;
    private String fourth;
    private String second;
    private String third;

    public WtQs() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.first);
        dest.writeString(this.second);
        dest.writeString(this.third);
        dest.writeString(this.fourth);
        dest.writeString(this.fifth);
    }

    /**
     * Must read in exactly the sequence writeToParcel uses; swapping two reads would silently
     * exchange their values.
     */
    protected WtQs(Parcel in) {
        this.first = in.readString();
        this.second = in.readString();
        this.third = in.readString();
        this.fourth = in.readString();
        this.fifth = in.readString();
    }

    public static final Creator<WtQs> CREATOR = new Creator<WtQs>() {
        @Override
        public WtQs createFromParcel(Parcel source) {
            return new WtQs(source);
        }

        @Override
        public WtQs[] newArray(int size) {
            return new WtQs[size];
        }
    };
}
