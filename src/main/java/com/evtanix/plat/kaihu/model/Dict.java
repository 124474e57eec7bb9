/*
 * A key-value pair with optional tips, looked up by key. It is Parcelable so it can be written to
 * a Parcel and rebuilt from one.
 */
package com.evtanix.plat.kaihu.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Dict implements Parcelable {

	private String key;

	private String value;

	private String tips;

	public Dict() {
    }

	public Dict(String k, String v) {
		this.key = k;
		this.value = v;
	}

	/**
	 * Reads key, value and tips in the order writeToParcel writes them.
	 */
	public Dict(Parcel in) {
		this.key = in.readString();
		this.value = in.readString();
		this.tips = in.readString();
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
	 * Returns true as soon as one argument equals the key, so key "2" with ("1", "2") gives true.
	 * Null varargs or a null key give false.
	 */
	public boolean isKeyIn(String... keys) {
		boolean isIn = false;
		if (keys != null) {
			for (String key : keys) {
				if (keyEquals(key)) {
					isIn = true;
					break;
				}
			}
		}
		return isIn;
	}

	/**
	 * A null key never matches, not even a null argument.
	 */
	public boolean keyEquals(String k) {
		return key != null && key.equals(k);
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setTips(String t) {
		this.tips = t;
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
		dest.writeString(key);
		dest.writeString(value);
		dest.writeString(tips);

	}

	public static final Parcelable.Creator<Dict> CREATOR = new Creator<Dict>() {
		@Override
		public Dict createFromParcel(Parcel in) {
			return new Dict(in);
		}

		@Override
		public Dict[] newArray(int size) {
			return new Dict[size];
		}
	};
}
