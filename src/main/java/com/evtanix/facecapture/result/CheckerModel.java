/*
 * Immutable value that pairs a type code with an effective frame count. Equality, hashing and the
 * text form all use both fields.
 */
package com.evtanix.facecapture.result;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CheckerModel {

    private int type;
    private int effectiveFrame;

    public CheckerModel(int type, int effectiveFrame) {
        this.type = type;
        this.effectiveFrame = effectiveFrame;
    }

    public final int getEffectiveFrame() {
        return this.effectiveFrame;
    }

    public final int getType() {
        return this.type;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // The same reference is equal. Otherwise the other object must be a CheckerModel that
        // matches on both fields.
        if (this != other) {
            if (other instanceof CheckerModel) {
                CheckerModel model = (CheckerModel) other;
                if (this.type == model.type && this.effectiveFrame == model.effectiveFrame) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Combines both fields, for example type 2 and effectiveFrame 5 give 2*31+5 = 67. Equal
        // models therefore share a hash.
        return this.type * 31 + this.effectiveFrame;
    }

    @Override
    @NotNull
    public String toString() {
        return "CheckerModel(type=" + this.type + ", effectiveFrame=" + this.effectiveFrame + ")";
    }

    /**
     * Holder instance of a class that has only a private constructor and no members.
     */
    public static final CheckerModel.Companion Companion = new CheckerModel.Companion();

    public static final class Companion {
        private Companion() {
        }
    }

}
