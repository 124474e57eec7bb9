/*
 * Declares the Room database at schema version 1, with a single entity table, and exposes the DAO
 * that EventRepository uses.
 */
package com.zenvivo.hxcbas.database

import androidx.room.Database
import androidx.room.RoomDatabase
import com.zenvivo.hxcbas.database.dao.CbasDataDao
import com.zenvivo.hxcbas.database.entity.CbasDataEntity

@Database(entities = [CbasDataEntity::class], version = 1, exportSchema = false)
abstract class HxCbasRoomDatabase : RoomDatabase() {

    abstract val eventDao: CbasDataDao

}
