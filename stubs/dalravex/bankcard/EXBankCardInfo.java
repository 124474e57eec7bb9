package dalravex.bankcard;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the bank-card SDK's result (the SDK is not available; field names are the SDK's
 * own): d the card image, g the card number as read, j bank name, k card number, l card name,
 * m card type, n valid thru.
 */
public class EXBankCardInfo implements Parcelable {
    public Bitmap d;
    public String g;
    public String j;
    public String k;
    public String l;
    public String m;
    public String n;

    public EXBankCardInfo() {
    }

    protected EXBankCardInfo(Parcel in) {
        d = in.readParcelable(Bitmap.class.getClassLoader());
        g = in.readString();
        j = in.readString();
        k = in.readString();
        l = in.readString();
        m = in.readString();
        n = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(d, flags);
        dest.writeString(g);
        dest.writeString(j);
        dest.writeString(k);
        dest.writeString(l);
        dest.writeString(m);
        dest.writeString(n);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "EXBankCardInfo{bank=" + j + ", number=" + k + ", name=" + l + ", type=" + m + ", valid=" + n + "}";
    }

    public static final Creator<EXBankCardInfo> CREATOR = new Creator<EXBankCardInfo>() {
        @Override
        public EXBankCardInfo createFromParcel(Parcel in) {
            return new EXBankCardInfo(in);
        }

        @Override
        public EXBankCardInfo[] newArray(int size) {
            return new EXBankCardInfo[size];
        }
    };
}
