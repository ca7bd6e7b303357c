/*
 * Room entity for table user_device that stores one device id per user, because user_id is the
 * primary key.
 */
package com.ixreria.model

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Keep
@Entity(tableName = "user_device")
data class UserDevice(
    @ColumnInfo(name = "user_id")
    @PrimaryKey
    var userId: String,
    @ColumnInfo(name = "device_id")
    var deviceId: String
)
