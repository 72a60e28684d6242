/*
 * Checks a transaction extension on SQLiteDatabase against an in-memory database. A body that
 * returns commits its insert and passes its value back. A body that throws has its insert rolled
 * back and its exception passed on.
 */
package db

import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SQLiteDatabaseTest {
    @Test
    fun transactionCommitsOrRollsBack() {
        val db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE t (v INTEGER)")
        val insert = "INSERT INTO t VALUES (?)"

        assertEquals("done", db.transaction { it.execSQL(insert, arrayOf(1)); "done" })
        assertThrows(IllegalStateException::class.java) {
            // error() throws IllegalStateException, which must come out of transaction.
            db.transaction(exclusive = false) { it.execSQL(insert, arrayOf(2)); error("body failed") }
        }
        // Only the committed first row remains.
        assertEquals(1L, DatabaseUtils.queryNumEntries(db, "t"))
        db.close()
    }
}
