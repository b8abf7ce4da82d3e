/*
 * Under Robolectric, checks which device ID DeviceIdentifiers turns into the mobile UID, and that
 * the result is stored. The UID is a one-digit source tag followed by AppInfo's hash of the ID: 1
 * for the IMEI, 2 for the Android ID once the IMEI is all zeros, and 4 for the installation GUID
 * once the Android ID is gone.
 */
package app.core

import android.Manifest
import android.content.Context
import android.provider.Settings
import android.telephony.TelephonyManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MobileUidTest {
    private val context = RuntimeEnvironment.getApplication()
    private val scope = CoroutineScope(Dispatchers.Default)

    /**
     * Clearing both the memory cache and the stored preference makes each call derive the UID
     * anew.
     */
    private fun freshUid(): String {
        UidStore.cachedUid = null
        context.getSharedPreferences("forter_sdk_prefs", Context.MODE_PRIVATE).edit().remove("mobile_uid").commit()
        return DeviceIdentifiers.getDeviceIdBlocking(context, scope)
    }

    @Test
    fun derivedFromTheFirstUsableIdThenStored() {
        // Without this permission the IMEI could not be read, and the first case would fall
        // through to the Android ID.
        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        val telephony = shadowOf(context.getSystemService(TelephonyManager::class.java))
        telephony.setImei("490154203237518")
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3")
        assertEquals("1" + AppInfo.instance.hash("490154203237518"), freshUid())

        telephony.setImei("000000000000000")
        assertEquals("2" + AppInfo.instance.hash("a1b2c3"), freshUid())

        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, null)
        val guid = DeviceIdentifiers.getInstallationGuid(context)!!
        val uid = freshUid()
        assertEquals("4" + AppInfo.instance.hash(guid), uid)

        // Stored: with the memory cache gone and a new Android ID, the stored UID still comes back.
        UidStore.cachedUid = null
        // A different Android ID would give a different hash if the UID were derived again, so
        // getting the old value back shows it was read from storage.
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "d4e5f6")
        assertEquals(uid, DeviceIdentifiers.getDeviceIdBlocking(context, scope))
    }
}
