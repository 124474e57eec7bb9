/*
 * Lazily builds and hands out a single encrypted Room database, HxCbasRoomDatabase, stored in a
 * file named hx-cabs-capture-db. getDatabase is the entry point: under the class lock it builds
 * the database through buildDatabase on the first call and returns the same cached object after
 * that. buildDatabase plugs a WCDB open-helper factory, carrying a passphrase and a cipher spec,
 * into Room so that every connection is opened encrypted.
 */
package com.zenvivo.hxcbas.database;

import android.app.Application;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.tencent.wcdb.database.SQLiteCipherSpec;
import com.tencent.wcdb.room.db.WCDBOpenHelperFactory;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import org.jetbrains.annotations.NotNull;

/**
 * SQLITE 数据库持有者
 */
public final class HxCbasDatabaseProvider {
    public static final HxCbasDatabaseProvider INSTANCE = new HxCbasDatabaseProvider();
    /**
     * Shared cached database; null until the first getDatabase call builds it.
     */
    private static HxCbasRoomDatabase instance;

    private HxCbasDatabaseProvider() {
    }

    /**
     * Synchronized on the singleton so that two threads making the first call concurrently still
     * build only one database; a null application fails the parameter check with an exception.
     */
    @NotNull
    public final synchronized HxCbasRoomDatabase getDatabase(@NotNull Application application) {
        Intrinsics.checkParameterIsNotNull(application, "application");
        if (instance == null) {
            instance = buildDatabase(application);
        }
        HxCbasRoomDatabase roomDatabase = instance;
        if (roomDatabase == null) {
            Intrinsics.throwNpe();
        }
        return roomDatabase;
    }

    @NotNull
    private final HxCbasRoomDatabase buildDatabase(Application application) {
        // 数据库加密参数
        SQLiteCipherSpec cipherSpec = new SQLiteCipherSpec()
                .b(4096)
                .a(64000);

        WCDBOpenHelperFactory factory = new WCDBOpenHelperFactory();
        // The passphrase string is encoded as UTF-8 bytes; the same bytes and cipher spec are
        // needed to open the existing database file again.
        WCDBOpenHelperFactory helperFactory = factory.passphrase("DB_PASSPHRASE_PLACEHOLDER".getBytes(Charsets.UTF_8))
                .cipherSpec(cipherSpec)
                .a(true);

        // TRUNCATE journal mode keeps a rollback journal that is truncated at each commit, instead
        // of using write-ahead logging.
        RoomDatabase database = Room.databaseBuilder(application, HxCbasRoomDatabase.class,
                "hx-cabs-capture-db")
                .openHelperFactory(helperFactory)
                .setJournalMode(RoomDatabase.JournalMode.TRUNCATE)
                .build();
        Intrinsics.checkExpressionValueIsNotNull(database, "Room.databaseBuilder(app\u2026\n                .build()");
        return (HxCbasRoomDatabase) database;
    }

}
