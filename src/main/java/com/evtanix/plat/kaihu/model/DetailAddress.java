/*
 * Holds an address as a caret-joined region part of up to three names plus a free-text second
 * half, along with Dict entries that pair each region name with its area code. It is filled from a
 * "first|second" string, through setDict and setSecondHalf, or from a Parcel. getParms joins the
 * halves back into that form once both are non-empty. writeToParcel and the Parcel constructor use
 * one order: dict list, first half, second half.
 */
package com.evtanix.plat.kaihu.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evtanix.plat.kaihu.dict.AreaManager;

import java.util.ArrayList;
import java.util.List;

public class DetailAddress implements android.os.Parcelable {
    /**
     * Null until setDict or the parsing constructor runs, and set back to null by clearData.
     */
    private List<Dict> mDict = null;
    private String mFirstHalf;
    private String mSecondHalf;

    /**
     * 无参构造
     */
    public DetailAddress() {
    }

    /**
     * 清除数据
     */
    public void clearData() {

        // The halves are reset to empty strings rather than null, so isFirstHalfValue still
        // returns true after clearing.
        mDict = null;
        mFirstHalf = "";
        mSecondHalf = "";
    }

    public List getDict() {
        return mDict;
    }

    /**
     * 获取所有地址信息前半部，以^分隔
     *
     * @return String 如 北京^北京^朝阳区
     */
    public String getFirstHalf() {
        return mFirstHalf;
    }

    public String getFirstHalfNoSymbol() {
        // For example, "北京^北京^朝阳区" gives "北京北京朝阳区", and null gives "".
        return mFirstHalf == null ? "" : mFirstHalf.replace("^", "");
    }


    /**
     * 获取所有地址信息参数
     *
     * @return 地址信息  可能为null
     */
    public String getParms() {
        if (isComplete()) {
            // Full-width and ASCII spaces are removed after joining, e.g. "北京^北京" with " 某路 1号"
            // gives "北京^北京|某路1号".
            return (mFirstHalf + "|" + mSecondHalf).replace("　", "").replace(" ", "");
        }
        return null;
    }

    /**
     * 获取所有地址信息后半部
     */
    public String getSecondHalf() {
        return mSecondHalf;
    }

    /**
     * 是否完整
     */
    public boolean isComplete() {
        return !TextUtils.isEmpty(mFirstHalf) && !TextUtils.isEmpty(mSecondHalf);
    }

    /**
     * 地址前半部是否被赋值
     */
    public boolean isFirstHalfValue() {
        return mFirstHalf != null;
    }

    public void setDict(List<Dict> d) {
        if (d == null) {
            return;
        }

        // The given list is kept by reference, and the first half is rebuilt from its values.
        mDict = d;
        StringBuilder FirstHalf = new StringBuilder();
        for (Dict dict : mDict) {
            FirstHalf.append(dict.getValue());
            FirstHalf.append("^");
        }
        // Cuts the trailing caret, e.g. values 北京 and 朝阳区 give "北京^朝阳区"; with an empty list
        // length() - 1 is -1 and substring throws, so callers pass at least one Dict.
        mFirstHalf = FirstHalf.substring(0, FirstHalf.length() - 1);
    }

    /**
     * 设置地址后半部
     */
    public void setSecondHalf(String secondhalf) {
        mSecondHalf = secondhalf;
    }

    /**
     * 解析"前半部|后半部"格式的地址字符串，前半部最多三级，以^分隔
     */
    public DetailAddress(String s) {
        if (s == null) {
            return;
        }
        // A limit of 2 splits only at the first pipe, so later pipes stay in the second half;
        // input without a pipe leaves every field null.
        String[] temp = s.split("\\|", 2);
        if (temp.length != 2) {
            return;
        }
        String[] temp_1 = temp[0].split("\\^");
        // Input with more than three levels, or with none (e.g. "^"), is rejected and every field
        // stays null.
        if (temp_1.length > 3 || temp_1.length == 0) {
            return;
        }

        String[] temp_2 = new String[temp_1.length];
        if (temp_2.length > 0) {
            // Each lookup takes the code from the level above, so city and district codes depend
            // on the earlier levels resolving.
            temp_2[0] = AreaManager.getInstance().getProvinceCode(temp_1[0]);
        }
        if (temp_2.length > 1) {

            temp_2[1] = AreaManager.getInstance().getCityCode(temp_2[0], temp_1[1]);
        }
        if (temp_2.length > 2) {
            temp_2[2] = AreaManager.getInstance().getDistrictCode(temp_2[1], temp_1[2]);
        }
        // Each Dict pairs the code looked up for its level (a city among its province's, a
        // district among its city's) with the name as written.
        mDict = new ArrayList<Dict>();
        for (int j = 0; j < temp_2.length; j++) {
            Dict d = new Dict();
            d.setKey(temp_2[j]);
            d.setValue(temp_1[j]);
            mDict.add(d);
        }
        // The first half is kept as written, not rebuilt from the Dicts.
        mFirstHalf = temp[0];
        setSecondHalf(temp[1]);
    }

    public static final Creator<DetailAddress> CREATOR = new Creator<DetailAddress>() {
        @Override
        public DetailAddress createFromParcel(Parcel parcel) {
            return new DetailAddress(parcel);
        }

        @Override
        public DetailAddress[] newArray(int i) {
            return new DetailAddress[i];
        }
    };

    /**
     * Reads fields in the same order writeToParcel writes them.
     */
    protected DetailAddress(Parcel in) {
        this.mDict = in.createTypedArrayList(Dict.CREATOR);
        this.mFirstHalf = in.readString();
        this.mSecondHalf = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeTypedList(this.mDict);
        parcel.writeString(this.mFirstHalf);
        parcel.writeString(this.mSecondHalf);
    }
}
