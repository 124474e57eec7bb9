/*
 * A row of tb_cbas_data that holds a type code, non-null text content and a long time value, with
 * value equality over all four fields. The DAO builds it from cursors and binds it back through
 * its getters. Only id is mutable, and it stays null until the database assigns one.
 */
package com.zenvivo.hxcbas.database.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 数据存储实体
 */
@Entity(tableName = "tb_cbas_data")
public final class CbasDataEntity {
    /**
     * Left null for new rows so the database generates the key; rows read back carry their stored
     * id.
     */
    @PrimaryKey(autoGenerate = true)
    @Nullable
    private Long id;
    private final int type;
    @NotNull
    private final String content;
    private final long time;

    public CbasDataEntity(@Nullable Long id, int type, @NotNull String content, long time) {
        // A null content throws here, so an instance never holds null content.
        Intrinsics.checkParameterIsNotNull(content, "content");
        this.id = id;
        this.type = type;
        this.content = content;
        this.time = time;
    }

    @NotNull
    public final String getContent() {
        return content;
    }

    @Nullable
    public final Long getId() {
        return id;
    }

    public final long getTime() {
        return time;
    }

    public final int getType() {
        return type;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this != other) {
            if (other instanceof CbasDataEntity) {
                CbasDataEntity that = (CbasDataEntity) other;
                // Equal only if id, type, content and time all match, so an entity not yet saved
                // (null id) never equals its stored copy.
                if (Intrinsics.areEqual(this.id, that.id) && this.type == that.type && Intrinsics.areEqual(this.content, that.content) && this.time == that.time) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        Long entityId = this.id;
        int result = 0;
        // Folds the fields with multiplier 31 in declaration order; e.g. a null id and type 3 give
        // 3, then (3*31 + content hash)*31 + Long.hashCode(time).
        int partial = (entityId != null ? entityId.hashCode() : 0) * 31 + this.type;
        String entityContent = this.content;
        if (entityContent != null) {
            result = entityContent.hashCode();
        }

        return (partial * 31 + result) * 31 + Long.hashCode(this.time);
    }

    @Override
    @NotNull
    public String toString() {
        return "HxCbasDataEntity(id=" + this.id + ", type=" + this.type + ", content=" + this.content + ", time=" + this.time + ")";
    }
}
