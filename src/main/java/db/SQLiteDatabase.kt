/*
 * Runs body in a transaction; setTransactionSuccessful is reached only if body returns, so a throw
 * rolls back in endTransaction.
 */
package db

import android.database.sqlite.SQLiteDatabase

inline fun <T> SQLiteDatabase.transaction(exclusive: Boolean = true, body: (SQLiteDatabase) -> T): T {
    if (exclusive) beginTransaction() else beginTransactionNonExclusive()
    return try {
        body(this).also {
            setTransactionSuccessful()
        }
    } finally {
        endTransaction()
    }
}
