package com.ixreria.utils

/**
 * Groups constant string keys for saved preferences in a nested object.
 */
object Constants {
    object Preferences {
        const val SAVE_ACCOUNT ="save_account"
        const val DEVICE_TOKEN = "device_token"
        const val KEY_IMEI = "key_imei"
    }
}
