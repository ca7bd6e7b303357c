/*
 * Contract for reading, storing and removing a user's registered device record by user id.
 */
package com.ixreria.database.repository

import com.ixreria.model.UserDevice

interface ManagerRepository {
    fun getDeviceIdRegister(userId: String): String
    suspend fun insertUserDevice(userDevice: UserDevice)
    suspend fun deleteUserDevice(userId: String)
}
