package dalravex.cardrec;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One field the card engine read: its item id, its label (keyWord, e.g. "姓名"), the text read
 * (ocrText) and where it lies on the card (rect, "left,top,right,bottom").
 */
public class RecoItem implements Parcelable {
    public int itemId;
    public String keyWord;
    public String ocrText;
    public String rect;

    public RecoItem() {
    }

    RecoItem(Parcel in) {
        itemId = in.readInt();
        keyWord = in.readString();
        ocrText = in.readString();
        rect = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(itemId);
        dest.writeString(keyWord);
        dest.writeString(ocrText);
        dest.writeString(rect);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<RecoItem> CREATOR = new RecoItemCreator();
}
