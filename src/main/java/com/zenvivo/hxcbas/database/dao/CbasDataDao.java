/*
 * Declares the Room access to tb_cbas_data: a live row count per type, a newest-first page of rows
 * at or before a time, a single insert and a time-range delete for one type; CbasDataDaoImpl
 * carries these out.
 */
package com.zenvivo.hxcbas.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.zenvivo.hxcbas.database.entity.CbasDataEntity;

import java.util.List;

import kotlinx.coroutines.flow.Flow;

import org.jetbrains.annotations.NotNull;

/**
 * 数据表 tb_cbas_data 的访问接口
 */
@Dao
public interface CbasDataDao {

    /**
     * 按类型统计记录数
     *
     * @param type 类型
     */
    @Query(value = "SELECT COUNT(id) FROM tb_cbas_data WHERE type = :type")
    @NotNull
    Flow<Integer> countByType(int type);

    /**
     * 查询不晚于指定时间的数据（按时间倒序）
     *
     * @param time  时间上限
     * @param type  类型
     * @param limit 查询条数
     */
    @Query(value = "SELECT * FROM tb_cbas_data WHERE time <= :time AND type = :type ORDER BY time DESC LIMIT :limit")
    @NotNull
    List<CbasDataEntity> queryRecent(long time, int type, int limit);

    /**
     * Runs in its own transaction; an entity whose id is null gets a generated id.
     */
    @Insert
    void insert(@NotNull CbasDataEntity cbasDataEntity);

    /**
     * Both time bounds are inclusive; returns the number of rows removed.
     */
    @Query(value = "DELETE FROM tb_cbas_data WHERE time >= :startTime AND time <= :endTime AND type = :type")
    int deleteInRange(long startTime, long endTime, int type);

}
