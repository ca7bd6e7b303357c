package com.ixreria.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * Wraps one private SharedPreferences file named MySign with typed put and get helpers; init must
 * run before any other call, because until then the lateinit field is unset and any access throws
 * UninitializedPropertyAccessException.
 */
object PreferencesUtils {

    fun init(context: Context) {
        sharedPreferences = context.getSharedPreferences("MySign", Context.MODE_PRIVATE)
    }

    private lateinit var sharedPreferences: SharedPreferences

    /**
     * Writes go through apply(), so later reads see the value at once while the disk write
     * finishes in the background.
     */
    fun putBoolean(key: String, value: Boolean) {
        sharedPreferences.edit().putBoolean(key, value).apply()
    }

    fun putString(key: String, value: String) {
        sharedPreferences.edit().putString(key, value).apply()
    }

    fun putInt(key: String, value: Int) {
        sharedPreferences.edit().putInt(key, value).apply()
    }

    fun putLong(key: String, value: Long) {
        sharedPreferences.edit().putLong(key, value).apply()
    }

    fun getBoolean(key: String, defaultvalue: Boolean = false): Boolean {
        return sharedPreferences.getBoolean(key, defaultvalue)
    }

    fun getString(key: String?, defaultString: String? = null): String {
        // When the key is absent and the default is null, an empty string is returned rather than
        // null.
        return sharedPreferences.getString(key, defaultString) ?: ""
    }

    fun getInt(key: String?, defaultValue: Int = 0): Int {
        return sharedPreferences.getInt(key, defaultValue)
    }

    fun getLong(key: String?, defaultValue: Long = 0L): Long {
        return sharedPreferences.getLong(key, defaultValue)
    }
}
