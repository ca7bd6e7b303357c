/*
 * Room DAO for the user_device table: look up one row by user_id, insert with replace on conflict,
 * or delete a row.
 */
package com.ixreria.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ixreria.model.UserDevice

@Dao
interface ManagerModelDAO {
    /**
     * Returns null when no row matches userId.
     */
    @Query("SELECT * FROM user_device WHERE user_id =:userId")
    fun checkUserRegisterDevice(userId: String) : UserDevice?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertUserDevice(userDevice: UserDevice)

    /**
     * Room matches the row to delete by the entity's primary key.
     */
    @Delete
    fun deleteUserDevice(userDevice: UserDevice)
}
