package com.tp.inappbilling.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.tp.inappbilling.model.PurchaseInfo
import kotlinx.coroutines.flow.Flow

@Dao
interface ItemDao {
    @Query("SELECT * FROM subscriptions")
    suspend fun getAll(): List<PurchaseInfo>

    /**
     * REPLACE, as in SubscriptionDaoImpl: a row whose primary key exists is overwritten, and a
     * primary key of 0 gets a new one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(item: PurchaseInfo)

    @Query("SELECT * FROM subscriptions")
    fun observeAll(): Flow<List<PurchaseInfo>>

    /**
     * REPLACE overwrites rows whose primary key already exists instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(items: List<PurchaseInfo>)

    @Query("DELETE FROM subscriptions")
    suspend fun deleteAll()

    @Query("DELETE FROM subscriptions WHERE primaryKey = :id")
    fun deleteById(id: Int)

    /**
     * Runs delete and insert as one transaction, so a failed insert rolls back the delete.
     */
    @Transaction
    suspend fun updateAll(items: List<PurchaseInfo>) {
        deleteAll()
        insertAll(items)
    }
}
