/*
 * Holds the text fields and images of one recognized card and carries it across Parcel boundaries.
 * writeToParcel writes the nine strings in a fixed order, and the Parcel constructor must read
 * them back in that same order. The two bitmaps and mode are not written, so a copy rebuilt from a
 * Parcel has null bitmaps and a null mode.
 */
package dalravex.exocrengine;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public final class EXDRCardResult implements Parcelable {
	public String name;
	public String gender;
	public String ethnicity;
	public String birth;
	public String address;
	public String idNumber;
	public String issueAuthority;
	public String validity;
	public String extra;
	public Bitmap portrait = null;
	public Bitmap image = null;
	public String mode;
	

	/**
	 * Joins the eight main fields and extra with newlines; a null field appears as the text
	 * "null".
	 */
	@Override
	public String toString() {
		String s_name = "";
		String s_gender = "";
		String s_ethnicity = "";
		String s_birth = "";
		String s_address = "";
		String s_idNumber = "";
		String s_issueAuthority = "";
		String s_validity = "";

		s_name = name;
		s_gender = gender;
		s_ethnicity = ethnicity;
		s_birth = birth;
		s_address = address;
		s_idNumber = idNumber;
		s_issueAuthority = issueAuthority;
		s_validity = validity;
		
		return s_name + "\n" + s_gender + "\n" + s_ethnicity + "\n" + s_birth
				+ "\n" + s_address + "\n" + s_idNumber + "\n"
				+ s_issueAuthority + "\n" + s_validity + "\n" + extra;
	}

	public int describeContents() { return 0; }

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(gender);
		dest.writeString(ethnicity);
		dest.writeString(birth);
		dest.writeString(address);
		dest.writeString(idNumber);
		dest.writeString(issueAuthority);
		dest.writeString(validity);
		dest.writeString(extra);
	}

	public static final Parcelable.Creator<EXDRCardResult> CREATOR = new EXDRCardResultCreator();

	/**
	 * Only this constructor sets mode to Preview.
	 */
	public EXDRCardResult() {
		this.mode = "Preview";
	}
	
	EXDRCardResult(Parcel in) {
		name = in.readString();
		gender = in.readString();
		ethnicity = in.readString();
		birth = in.readString();
		address = in.readString();
		idNumber = in.readString();
		issueAuthority = in.readString();
		validity = in.readString();
		extra = in.readString();
	}
}
