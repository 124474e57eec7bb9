package dalravex.cardrec;

import android.os.Parcel;
import android.os.Parcelable;

/** A creator is used for generating instances of RecoItem from a Parcel */
final class RecoItemCreator implements Parcelable.Creator<RecoItem> {
    /**
     * Rebuilds a RecoItem from a parcel; newArray only allocates, so every slot is null.
     */
    @Override
    public RecoItem createFromParcel(Parcel in) {
        return new RecoItem(in);
    }

    @Override
    public RecoItem[] newArray(int size) {
        return new RecoItem[size];
    }
}
