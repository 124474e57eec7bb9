package dalravex.exocrengine;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A vehicle-licence result of the card engine. The ID-card scan never makes one, so it carries no
 * fields; it exists for its Parcel creator.
 */
public final class EXVECardResult implements Parcelable {

    EXVECardResult(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<EXVECardResult> CREATOR = new EXVECardResultCreator();
}
