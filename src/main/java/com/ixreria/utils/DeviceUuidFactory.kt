package com.ixreria.utils

import android.content.Context
import android.provider.Settings
import java.util.UUID

/**
 * The phone's id towards the server: made once, from ANDROID_ID when there is one, else random,
 * and kept in the preferences so it stays the same across starts.
 */
class DeviceUuidFactory(context: Context) {
    val deviceUuid: UUID

    init {
        val saved = PreferencesUtils.getString(Constants.Preferences.KEY_IMEI, "")
        if (saved.isNotEmpty()) {
            deviceUuid = UUID.fromString(saved)
        } else {
            val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            deviceUuid = if (androidId.isNullOrEmpty()) UUID.randomUUID()
            else UUID.nameUUIDFromBytes(androidId.toByteArray(Charsets.UTF_8))
            PreferencesUtils.putString(Constants.Preferences.KEY_IMEI, deviceUuid.toString())
        }
    }
}
