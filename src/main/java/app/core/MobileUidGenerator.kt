/*
 * Produces a mobile UID string, returning a cached or stored value first. Otherwise it hashes the
 * first usable device identifier, adds a digit prefix for its source, caches the result and
 * persists it. The prefixes are 1 for IMEI, 2 for Android ID and 4 for installation GUID. Failures
 * in either stage are logged, not thrown, and a fixed hashed fallback with prefix 9 is returned
 * when nothing works.
 */
package app.core

import android.content.Context

class MobileUidGenerator(
    private val context: Context,
    private val deviceIds: DeviceIdentifiers
) {

    suspend fun generate(): String {
        // Try to retrieve from database
        try {
            UidStore.init(context)
            // Under the UidStore lock, a non-empty in-memory value wins; otherwise the database
            // value is read and cached, even if it is empty.
            val cached = synchronized(UidStore) {
                UidStore.cachedUid.takeIf { !it.isNullOrEmpty() }
                    ?: UidStore.keyValueDatabase.readUserId().also { UidStore.cachedUid = it }
            }
            if (!cached.isNullOrEmpty()) {
                return cached
            }
        } catch (e: Throwable) {
            Logger.warn("FTRMobileUIDGenerator", "Failed to retrieve mobileUID from cache", e)
        }

        // Derive the UID from the first usable device identifier and persist it
        try {
            val imei = deviceIds.getImei(context)
            // A null or empty IMEI, or either of the two listed values, is skipped and falls
            // through to the Android ID.
            if (!imei.isNullOrEmpty() &&
                !imei.contentEquals("000000000000000") &&
                !imei.contentEquals("012345678912345")
            ) {
                val uid = "1" + AppInfo.instance.hash(imei)
                UidStore.cachedUid = uid
                UidStore.keyValueDatabase.writeUserId(uid)
                return uid
            }
            val androidId = deviceIds.getAndroidId(context)
            if (!androidId.isNullOrEmpty()) {
                val uid = "2" + AppInfo.instance.hash(androidId)
                UidStore.cachedUid = uid
                UidStore.keyValueDatabase.writeUserId(uid)
                return uid
            }
            val guid = deviceIds.getInstallationGuid(context)
            if (!guid.isNullOrEmpty()) {
                val uid = "4" + AppInfo.instance.hash(guid)
                UidStore.cachedUid = uid
                UidStore.keyValueDatabase.writeUserId(uid)
                return uid
            }
        } catch (e: Throwable) {
            Logger.error("FTRMobileUIDGenerator", "Failed to generate mobileUID", e, true)
        }

        // The fallback is neither cached nor written, so the next call tries derivation again.
        return "9" + AppInfo.instance.hash("failure")
    }
}
