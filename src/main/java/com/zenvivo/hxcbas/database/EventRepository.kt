/*
 * Wraps the Room event DAO so callers need no coroutine code. Inserts are launched on the shared
 * SDK coroutine scope and return at once, while queries and deletes run on the calling thread.
 * observeCount returns a Flow that the polling logic collects.
 */
package com.zenvivo.hxcbas.database

import com.zenvivo.hxcbas.database.entity.CbasDataEntity
import com.zenvivo.hxcbas.util.SdkCoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

class EventRepository(private val database: HxCbasRoomDatabase) {

    private val scope = SdkCoroutineScope.INSTANCE.scope

    fun insertEvent(entity: CbasDataEntity) {
        scope.launch {
            database.eventDao.insert(entity)
        }
    }

    fun queryEvents(limit: Long, kind: Int, type: Int): List<CbasDataEntity> {
        return database.eventDao.queryRecent(limit, kind, type)
    }

    fun observeCount(key: Int): Flow<Int> {
        return database.eventDao.countByType(key)
    }

    fun deleteEvents(startTime: Long, endTime: Long, type: Int) {
        database.eventDao.deleteInRange(startTime, endTime, type)
    }
}
