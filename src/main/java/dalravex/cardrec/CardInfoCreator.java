package dalravex.cardrec;

import android.os.Parcel;
import android.os.Parcelable;

/** Rebuilds a CardInfo from a Parcel through its Parcel constructor. */
final class CardInfoCreator implements Parcelable.Creator<CardInfo> {
    @Override
    public CardInfo createFromParcel(Parcel in) {
        return new CardInfo(in);
    }

    @Override
    public CardInfo[] newArray(int size) {
        return new CardInfo[size];
    }
}
