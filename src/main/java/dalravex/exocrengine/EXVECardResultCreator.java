/*
 * Rebuilds EXVECardResult objects by passing the Parcel to that class's constructor, and makes
 * arrays of the requested size.
 */
package dalravex.exocrengine;

import android.os.Parcel;
import android.os.Parcelable;

final class EXVECardResultCreator implements Parcelable.Creator<EXVECardResult> {
	@Override
	public EXVECardResult createFromParcel(Parcel source) {
		return new EXVECardResult(source);
	}

	@Override
	public EXVECardResult[] newArray(int size) { return new EXVECardResult[size]; }
}
