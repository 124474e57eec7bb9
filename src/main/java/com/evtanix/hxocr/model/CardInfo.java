/*
 * Holds the six text fields read from the front of a card (name, gender, nationality, birth date,
 * address and number) plus whatever BitmapHolder keeps. Every field is a non-null string, checked
 * in the constructor and in each setter, and absent values are empty strings. Address has no
 * setter, so it is fixed once built. equals, hashCode and the component methods cover exactly the
 * six strings, in constructor order.
 */
package com.evtanix.hxocr.model;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.evtanix.hxocr.chain.BitmapHolder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <p>
 * 身份证正面模型
 * </p>
 *
 */
public final class CardInfo extends BitmapHolder {
    /**
     * 姓名
     */
    @NotNull
    private String name;

    /**
     * 性别
     */
    @NotNull
    private String gender;

    /**
     * 民族
     */
    @NotNull
    private String nationality;

    /**
     * 出生日期
     */
    @NotNull
    private String birthdate;

    /**
     * 地址
     */
    @NotNull
    private String address;

    /**
     * 身份证号
     */
    @NotNull
    private String idNo;

    /**
     * 默认参数构造，mask 中置位的参数取空字符串
     */
    public CardInfo(String name, String gender, String nationality, String birthdate, String address,
                    String idno, int mask, DefaultConstructorMarker marker) {
        // Each mask bit blanks one argument in order: 1 name, 2 gender, 4 nationality, 8
        // birthdate, 0x10 address, 0x20 idno. Example: mask 0x21 empties name and idno and keeps
        // the other four. An argument whose bit is clear goes through as given, so a null there
        // fails the check in the six-argument constructor.
        this((mask & 1) != 0 ? "" : name, (mask & 2) != 0 ? "" : gender, (mask & 4) != 0 ? "" : nationality,
                (mask & 8) != 0 ? "" : birthdate, (mask & 0x10) != 0 ? "" : address, (mask & 0x20) != 0 ? "" : idno);
    }

    public CardInfo() {
        // 63 has all six bits set, so every field starts empty.
        this(null, null, null, null, null, null, 63, null);
    }

    public CardInfo(@NotNull String name, @NotNull String gender, @NotNull String nationality,
                    @NotNull String birthdate, @NotNull String address, @NotNull String idno) {
        // The null checks run in parameter order; the first null argument throws and no field is
        // assigned.
        Intrinsics.checkParameterIsNotNull(name, "name");
        Intrinsics.checkParameterIsNotNull(gender, "gender");
        Intrinsics.checkParameterIsNotNull(nationality, "nationality");
        Intrinsics.checkParameterIsNotNull(birthdate, "birthdate");
        Intrinsics.checkParameterIsNotNull(address, "address");
        Intrinsics.checkParameterIsNotNull(idno, "idno");
        this.name = name;
        this.gender = gender;
        this.nationality = nationality;
        this.birthdate = birthdate;
        this.address = address;
        this.idNo = idno;
    }

    @NotNull
    public final String getAddress() {
        return this.address;
    }

    @NotNull
    public final String getBirthdate() {
        return this.birthdate;
    }

    @NotNull
    public final String getGender() {
        return this.gender;
    }

    @NotNull
    public final String getIdNo() {
        return this.idNo;
    }

    @NotNull
    public final String getName() {
        return this.name;
    }

    @NotNull
    public final String getNationality() {
        return this.nationality;
    }

    /**
     * Like the constructor, each setter rejects null, so a field never holds null after
     * construction.
     */
    public final void setBirthdate(@NotNull String birthdate) {
        Intrinsics.checkParameterIsNotNull(birthdate, "<set-?>");
        this.birthdate = birthdate;
    }

    public final void setGender(@NotNull String gender) {
        Intrinsics.checkParameterIsNotNull(gender, "<set-?>");
        this.gender = gender;
    }

    public final void setIdNo(@NotNull String idNo) {
        Intrinsics.checkParameterIsNotNull(idNo, "<set-?>");
        this.idNo = idNo;
    }

    public final void setName(@NotNull String name) {
        Intrinsics.checkParameterIsNotNull(name, "<set-?>");
        this.name = name;
    }

    public final void setNationality(@NotNull String nationality) {
        Intrinsics.checkParameterIsNotNull(nationality, "<set-?>");
        this.nationality = nationality;
    }

    @Override
    @NotNull
    public String toString() {
        return "name = " + this.name + " , gender = " + this.gender + " , nationality = " + this.nationality + " , birthdate = " + this.birthdate + " , address = " + this.address + " , idno =" + this.idNo;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this != other) {
            if (other instanceof CardInfo) {
                CardInfo that = (CardInfo) other;
                // The bitmap from BitmapHolder is not compared, so two cards with the same six
                // strings are equal whatever their images.
                if (Intrinsics.areEqual(this.name, that.name) && Intrinsics.areEqual(this.gender, that.gender) && Intrinsics.areEqual(this.nationality, that.nationality) && Intrinsics.areEqual(this.birthdate, that.birthdate) && Intrinsics.areEqual(this.address, that.address) && Intrinsics.areEqual(this.idNo, that.idNo)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * component1 to component6 return the fields in constructor order, name first and idNo last,
     * for positional unpacking.
     */
    @NotNull
    public final String component1() {
        return this.name;
    }

    @NotNull
    public final String component2() {
        return this.gender;
    }

    @NotNull
    public final String component3() {
        return this.nationality;
    }

    @NotNull
    public final String component4() {
        return this.birthdate;
    }

    @NotNull
    public final String component5() {
        return this.address;
    }

    @NotNull
    public final String component6() {
        return this.idNo;
    }

    @Override
    public int hashCode() {
        String value = this.name;
        int idNoHash = 0;
        int nameHash;
        if (value != null) {
            // A null field hashes as 0; the shown constructors and setters never store null.
            nameHash = value.hashCode();
        } else {
            nameHash = 0;
        }

        value = this.gender;
        int genderHash;
        if (value != null) {
            genderHash = value.hashCode();
        } else {
            genderHash = 0;
        }

        value = this.nationality;
        int nationalityHash;
        if (value != null) {
            nationalityHash = value.hashCode();
        } else {
            nationalityHash = 0;
        }

        value = this.birthdate;
        int birthdateHash;
        if (value != null) {
            birthdateHash = value.hashCode();
        } else {
            birthdateHash = 0;
        }

        value = this.address;
        int addressHash;
        if (value != null) {
            addressHash = value.hashCode();
        } else {
            addressHash = 0;
        }

        value = this.idNo;
        if (value != null) {
            idNoHash = value.hashCode();
        }

        // Each step multiplies by 31, so name carries the highest power. Int arithmetic wraps:
        // name "a" (hash 97) with the rest empty gives 97 * 31^5 = 2777027647, which wraps to
        // -1517939649.
        return (((((nameHash * 31 + genderHash) * 31 + nationalityHash) * 31 + birthdateHash) * 31 + addressHash) * 31) + idNoHash;
    }
}
