package com.tencent.wcdb.database;

/**
 * Stand-in for the WCDB cipher settings (the native SQLCipher engine is not available): holds the
 * page size (b) and the KDF iteration count (a) the caller sets.
 */
public class SQLiteCipherSpec {
    public int pageSize = 4096;
    public int kdfIteration;

    public SQLiteCipherSpec b(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    public SQLiteCipherSpec a(int kdfIteration) {
        this.kdfIteration = kdfIteration;
        return this;
    }
}
