/*
 * Keeps the mobile UID cached in memory and persisted in private SharedPreferences under one key.
 */
package app.core

import android.content.Context
import android.content.SharedPreferences

/**
 * Holds the mobile UID in memory and in the SDK's preferences.
 */
object UidStore {
    @Volatile
    var cachedUid: String? = null

    /**
     * Touching this before init has run throws, so init must come first.
     */
    lateinit var keyValueDatabase: KeyValueDatabase

    @Synchronized
    fun init(context: Context) {
        keyValueDatabase = KeyValueDatabase(context.getSharedPreferences("forter_sdk_prefs", Context.MODE_PRIVATE))
    }

    class KeyValueDatabase(private val preferences: SharedPreferences) {
        fun readUserId(): String? = preferences.getString("mobile_uid", null)

        fun writeUserId(uid: String) {
            // apply writes asynchronously, so the value is in memory at once but may reach disk
            // later.
            preferences.edit().putString("mobile_uid", uid).apply()
        }
    }
}
