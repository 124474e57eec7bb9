/*
 * Rebuilds EXIDCardResult objects by passing the Parcel to that class's constructor, and makes
 * arrays of the requested size.
 */
package dalravex.exocrengine;

import android.os.Parcel;
import android.os.Parcelable;

final class EXIDCardResultCreator implements Parcelable.Creator<EXIDCardResult> {
	@Override
	public EXIDCardResult createFromParcel(Parcel source) {
		return new EXIDCardResult(source);
	}

	@Override
	public EXIDCardResult[] newArray(int size) { return new EXIDCardResult[size]; }
}
