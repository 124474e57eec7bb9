/*
 * Rebuilds EXDRCardResult objects from a Parcel through its package-private constructor, and makes
 * typed arrays, as that class's CREATOR.
 */
package dalravex.exocrengine;

import android.os.Parcel;
import android.os.Parcelable;

final class EXDRCardResultCreator implements Parcelable.Creator<EXDRCardResult> {
	@Override
	public EXDRCardResult createFromParcel(Parcel source) {
		return new EXDRCardResult(source);
	}

	@Override
	public EXDRCardResult[] newArray(int size) { return new EXDRCardResult[size]; }
}
