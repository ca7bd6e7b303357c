/*
 * Implements ManagerRepository by passing each call to the DAO of the given ManagerDatabase.
 */
package com.ixreria.database.repository

import com.ixreria.database.ManagerDatabase
import com.ixreria.model.UserDevice

class ManagerRepositoryImpl(private val managerDatabase: ManagerDatabase) : ManagerRepository {
    /**
     * Returns the stored deviceId, or an empty string when no row exists for userId.
     */
    override fun getDeviceIdRegister(userId: String): String {
        return managerDatabase.managerModelDao().checkUserRegisterDevice(userId)?.deviceId
            ?: ""
    }

    override suspend fun insertUserDevice(userDevice: UserDevice) {
        managerDatabase.managerModelDao().insertUserDevice(userDevice)
    }

    /**
     * Looks the row up first because the DAO's delete takes an entity; an unknown userId does
     * nothing.
     */
    override suspend fun deleteUserDevice(userId: String) {
        val userDevice = managerDatabase.managerModelDao().checkUserRegisterDevice(userId)
        if (userDevice != null){
            managerDatabase.managerModelDao().deleteUserDevice(userDevice)
        }
    }
}
