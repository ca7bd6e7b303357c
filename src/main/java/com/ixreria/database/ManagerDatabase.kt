/*
 * Room database holding the user_device table, reached through ManagerModelDAO and opened with
 * getInstance.
 */
package com.ixreria.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.ixreria.model.UserDevice

@Database(
    entities = [UserDevice::class],
    version = 1, exportSchema = true, autoMigrations = []
)
abstract class ManagerDatabase : RoomDatabase() {
    abstract fun managerModelDao(): ManagerModelDAO

    companion object {
        /**
         * Builds a new database object on every call against the file named mysign.
         * allowMainThreadQueries lets DAO calls run on the UI thread without Room throwing.
         */
        fun getInstance(context: Context): ManagerDatabase {
            return Room.databaseBuilder(
                context, ManagerDatabase::class.java, "mysign"
            ).allowMainThreadQueries().build()
        }
    }
}
