/*
 * Gives fixed answers for SQLite calls: never in a transaction, and executing any statement throws
 * UnsupportedOperationException.
 */
package app.db.stub

import androidx.sqlite.db.SupportSQLiteDatabase

internal object SqliteStubs {
    @JvmStatic
    fun isInTransaction(database: SupportSQLiteDatabase?): Boolean = false

    @JvmStatic
    fun execute(
        database: SupportSQLiteDatabase?,
        sql: String,
        args: Array<Any?>?
    ): Unit = throw UnsupportedOperationException()
}
