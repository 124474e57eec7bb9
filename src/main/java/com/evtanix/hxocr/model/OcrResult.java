/*
 * Result of one recognition attempt, built with a code, message, time and side type, then filled
 * by updateFrom from a CardInfoModel. updateFrom builds a CardInfo for type 1 and a BackCardInfo
 * otherwise, and attaches a bitmap when the model carries pixel data. Code 1001 means success.
 * getCardInfo throws if updateFrom has not run, and toString reads the card only when the code is
 * 1001.
 */
package com.evtanix.hxocr.model;

import android.graphics.Bitmap;

import com.evtanix.hxocr.chain.BitmapHolder;
import com.evtanix.ocr.core.CardInfoModel;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * <p>
 * 身份证识别的ocr数据类
 * </p>
 *
 */
public final class OcrResult {
    /**
     * 返回码
     */
    private int code;

    /**
     * 返回码信息
     */
    @NotNull
    private String msg;

    /**
     * 时间戳
     */
    private long time;

    /**
     * 具体数据
     */
    private BitmapHolder cardInfo;

    /**
     * 身份证卡片的类型，1 表示正面，其他表示背面
     */
    private int type;

    /**
     * Cleared by ResultHandler when a rule check fails; stays true while every rule passes.
     */
    private boolean verified = true;

    /**
     * Whether a failed rule marks the result for another try (code 1000); off unless set.
     */
    private boolean retryable;

    /**
     * 判断是否出结果
     *
     * @return 是否已经出结果
     */
    public final boolean isSuccess() {
        // Only 1001 counts as success; isRetryable and isVerified are separate flags and do not
        // affect this.
        return this.code == 1001;
    }

    /**
     * 获取具体数据的方法
     *
     * @return 具体数据的实例
     */
    @NotNull
    public final BitmapHolder getCardInfo() {
        // A null card means updateFrom never ran; Kotlin's uninitialized-property exception is
        // thrown instead of returning null.
        BitmapHolder holder = this.cardInfo;
        if (holder == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cardInfo");
        }

        return holder;
    }

    public final int getCode() {
        return this.code;
    }

    @NotNull
    public final String getMsg() {
        return this.msg;
    }

    public final int getType() {
        return this.type;
    }

    /**
     * 用来更新数据的方法
     *
     * @param data 外部传入的身份证数据
     */
    public final void updateFrom(@NotNull CardInfoModel data) {
        Intrinsics.checkParameterIsNotNull(data, "data");
        // The code is taken from the model first, so if a field check below throws, the code is
        // already updated while cardInfo keeps its previous value.
        this.code = data.getResultCode();

        BitmapHolder holder;
        if (this.type == 1) {
            String name = data.getName();
            // Each model field must be non-null; a null one throws IllegalStateException naming
            // that field.
            Intrinsics.checkExpressionValueIsNotNull(name, "data.name");
            String gender = data.getGender();
            Intrinsics.checkExpressionValueIsNotNull(gender, "data.gender");
            String nationality = data.getNationality();
            Intrinsics.checkExpressionValueIsNotNull(nationality, "data.nationality");
            String birthdate = data.getBirthdate();
            Intrinsics.checkExpressionValueIsNotNull(birthdate, "data.birthdate");
            String address = data.getAddress();
            Intrinsics.checkExpressionValueIsNotNull(address, "data.address");
            String idNo = data.getIdNo();
            Intrinsics.checkExpressionValueIsNotNull(idNo, "data.idNo");
            holder = new CardInfo(name, gender, nationality, birthdate, address, idNo);
        } else {
            String duration = data.getDuration();
            Intrinsics.checkExpressionValueIsNotNull(duration, "data.duration");
            String authority = data.getAuthority();
            Intrinsics.checkExpressionValueIsNotNull(authority, "data.authority");
            holder = new BackCardInfo(duration, authority);
        }

        this.cardInfo = holder;
        if (data.getImageData() != null) {
            // The pixel bytes are copied as-is into an ARGB_8888 bitmap of the model's size;
            // copyPixelsFromBuffer throws if the array holds fewer than width * height * 4 bytes,
            // for example fewer than 307200 for 320x240.
            Bitmap bitmap = Bitmap.createBitmap(data.getWidth(), data.getHeight(), Bitmap.Config.ARGB_8888);
            ByteBuffer buffer = ByteBuffer.wrap(data.getImageData());
            ((Buffer) buffer).rewind();
            bitmap.copyPixelsFromBuffer(buffer);
            holder = this.cardInfo;
            if (holder == null) {
                Intrinsics.throwUninitializedPropertyAccessException("cardInfo");
            }

            holder.setBitmap(bitmap);
        }

    }

    public final boolean isVerified() {
        return this.verified;
    }

    public final void setVerified(boolean verified) {
        this.verified = verified;
    }

    public final boolean isRetryable() {
        return this.retryable;
    }

    public final void setRetryable(boolean retryable) {
        this.retryable = retryable;
    }

    public final void setCode(int code) {
        this.code = code;
    }

    public final void setMsg(@NotNull String msg) {
        Intrinsics.checkParameterIsNotNull(msg, "<set-?>");
        this.msg = msg;
    }

    @NotNull
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("code : ");
        stringBuilder.append(this.code);
        stringBuilder.append(" ,msg : ");
        stringBuilder.append(this.msg);
        stringBuilder.append(" ,time : ");
        stringBuilder.append(this.time);
        stringBuilder.append(" ,type : ");
        stringBuilder.append(this.type);
        stringBuilder.append(" | data = {");
        Object data;
        // A failed result prints empty braces; if the code was set to 1001 with setCode before any
        // updateFrom, reading the card here throws.
        if (this.isSuccess()) {
            data = this.cardInfo;
            if (data == null) {
                Intrinsics.throwUninitializedPropertyAccessException("cardInfo");
            }
        } else {
            data = "";
        }

        stringBuilder.append(data);
        stringBuilder.append('}');
        return stringBuilder.toString();
    }

    /**
     * time is stored only here and read only by toString; type decides which card class updateFrom
     * builds, with 1 meaning the front.
     */
    public OcrResult(int code, @NotNull String msg, long time, int type) {
        Intrinsics.checkParameterIsNotNull(msg, "msg");
        this.code = code;
        this.msg = msg;
        this.time = time;
        this.type = type;
    }
}
