/*
 * Filled through its public fields and setBitmaps, then carried between components as a
 * Parcelable. writeToParcel and the Parcel constructor share one field order, so a field added to
 * one must go in the same place in the other.
 */
package dalravex.exocrengine;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * An ID card read by the card engine: the side (type 1 front, 2 back), the text fields and where
 * each was found, whether the card is partly covered (occlusion 1), and the card and page images.
 */
public final class EXIDCardResult implements Parcelable {
    public int type;
    public String name;
    public String sex;
    public String nation;
    public String birth;
    public String address;
    public String cardNum;
    public String office;
    public String validDate;
    public int occlusion;
    public Rect nameRect;
    public Rect sexRect;
    public Rect nationRect;
    public Rect addressRect;
    public Rect cardNumRect;
    public Rect officeRect;
    public Rect validDateRect;
    public Rect faceRect;
    public Bitmap cardImage;
    public Bitmap pageImage;

    public EXIDCardResult() {
    }

    /**
     * Reads back the type, eight strings and occlusion, then eight rects and the two images;
     * changing only one side shifts every later field.
     */
    EXIDCardResult(Parcel in) {
        type = in.readInt();
        name = in.readString();
        sex = in.readString();
        nation = in.readString();
        birth = in.readString();
        address = in.readString();
        cardNum = in.readString();
        office = in.readString();
        validDate = in.readString();
        occlusion = in.readInt();
        // Any rect may be null: writeParcelable records the null and readParcelable returns it, so
        // unset areas survive the round trip.
        nameRect = in.readParcelable(Rect.class.getClassLoader());
        sexRect = in.readParcelable(Rect.class.getClassLoader());
        nationRect = in.readParcelable(Rect.class.getClassLoader());
        addressRect = in.readParcelable(Rect.class.getClassLoader());
        cardNumRect = in.readParcelable(Rect.class.getClassLoader());
        officeRect = in.readParcelable(Rect.class.getClassLoader());
        validDateRect = in.readParcelable(Rect.class.getClassLoader());
        faceRect = in.readParcelable(Rect.class.getClassLoader());
        // Images come back with their pixels through the parcel, so its size grows with both
        // images.
        cardImage = in.readParcelable(Bitmap.class.getClassLoader());
        pageImage = in.readParcelable(Bitmap.class.getClassLoader());
    }

    /** The card image (cut out and straightened) and the whole page it was found on. */
    public void setBitmaps(Bitmap cardImage, Bitmap pageImage) {
        // Both references are stored as passed, without copying; a null is written and read back
        // as null.
        this.cardImage = cardImage;
        this.pageImage = pageImage;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeString(sex);
        dest.writeString(nation);
        dest.writeString(birth);
        dest.writeString(address);
        dest.writeString(cardNum);
        dest.writeString(office);
        dest.writeString(validDate);
        dest.writeInt(occlusion);
        dest.writeParcelable(nameRect, flags);
        dest.writeParcelable(sexRect, flags);
        dest.writeParcelable(nationRect, flags);
        dest.writeParcelable(addressRect, flags);
        dest.writeParcelable(cardNumRect, flags);
        dest.writeParcelable(officeRect, flags);
        dest.writeParcelable(validDateRect, flags);
        dest.writeParcelable(faceRect, flags);
        dest.writeParcelable(cardImage, flags);
        dest.writeParcelable(pageImage, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Prints only the side, the text fields and occlusion; the areas and images are left out.
        return "EXIDCardResult{type=" + type + ", name=" + name + ", sex=" + sex + ", nation=" + nation
                + ", birth=" + birth + ", address=" + address + ", cardNum=" + cardNum + ", office=" + office
                + ", validDate=" + validDate + ", occlusion=" + occlusion + "}";
    }

    public static final Parcelable.Creator<EXIDCardResult> CREATOR = new EXIDCardResultCreator();
}
