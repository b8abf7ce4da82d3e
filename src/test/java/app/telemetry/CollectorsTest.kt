/*
 * Runs the collectors and attributes against one JSONObject under Robolectric and checks which
 * keys each setting lets into it. It then checks how LocationInfo reports the location mode, based
 * on the enabled providers, and whether a fix is mocked. Settings are JSON with a features map and
 * a collect map, each mapping a key to the priority high or low.
 */
package app.telemetry

import android.content.Context
import android.location.Location
import android.location.LocationManager
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CollectorsTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * All fifteen collectors write into one fresh object, and only the set of keys is returned, so
     * these tests check which keys are present but not their values.
     */
    private fun collect(settings: SdkSettings): Set<String> = runBlocking {
        val json = JSONObject()
        BootCountCollector(settings, json, context).collect()
        DisplayResolutionCollector(settings, json, context).collect()
        GlVersionCollector(settings, json, context).run()
        KeyboardLanguagesCollector(settings, context, json).collect()
        LocaleAttribute(settings).buildPayload(context, json)
        ManufacturerFeatureAttribute(settings).buildPayload(context, json)
        MemoryCapacityAttribute(settings).buildPayload(context, json)
        PlatformAttribute(settings).buildPayload(json)
        RomBuildCollector(settings, json).run()
        SdkVersionAttribute(settings).buildPayload(json)
        StorageCapacityCollector(settings, json).collect()
        TimeZoneAttribute(settings).buildPayload(json)
        TotalCapacityCollector(settings, json).run()
        UiModeCollector(settings, context, json).run()
        UnknownAppsCollector(settings, json, context).run()
        json.keys().asSequence().toSet()
    }

    @Test
    fun eachCollectorWritesItsKeyOnlyWhenTheSettingsAllowIt() {
        // Thirteen feature keys are granted high priority and two collect keys low, one key per
        // collector.
        val features = listOf("deviceBootCount", "glVersion", "appLocale", "hasManufacturerFeatures",
            "totalMemoryCapacity", "platform", "romBuildInfo", "sdkVer", "totalStorageCapacity", "timeZoneName",
            "canInstallUnknownApps", "totalSystemCapacity", "uiMode")
        val collect = listOf("displayResolution", "enabledKeyboardsLanguages")
        val all = JSONObject().put("features", JSONObject(features.associateWith { "high" }))
            .put("collect", JSONObject(collect.associateWith { "low" }))
        // With every key allowed, all fifteen keys appear, so even low priority lets the two
        // collect keys through.
        assertEquals((features + collect).toSet(), collect(SdkSettings(all)))

        // Two keys are written only at high priority; an allowed low one is left out.
        all.getJSONObject("features").put("uiMode", "low").put("totalSystemCapacity", "low")
        // put changes the features object inside all, so the new SdkSettings sees the lowered
        // priorities.
        assertEquals((features + collect).toSet() - "uiMode" - "totalSystemCapacity", collect(SdkSettings(all)))

        // Empty settings write nothing, so each key has to be allowed explicitly.
        assertEquals(emptySet<String>(), collect(SdkSettings(JSONObject())))
    }

    @Test
    fun locationModeFollowsTheEnabledProvidersAndMockedFixesAreMarked() {
        val manager = shadowOf(context.getSystemService(LocationManager::class.java))
        // SdkSettings.current is shared state, so it is saved here and restored in finally for
        // other tests.
        val before = SdkSettings.current
        SdkSettings.current = JSONObject().put("collect", JSONObject().put("locationAccuracy", "high").put("isMocked", "high"))
        try {
            // Sets the three providers, populates a LocationInfo from a fix flagged mock or not,
            // and returns the reported mode together with the mock flag.
            fun mode(gps: Boolean, network: Boolean, fused: Boolean, mock: Boolean = false): Pair<String, String> {
                manager.setProviderEnabled(LocationManager.GPS_PROVIDER, gps)
                manager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, network)
                manager.setProviderEnabled(LocationManager.FUSED_PROVIDER, fused)
                val event = LocationInfo(Location("gps").apply { isMock = mock })
                runBlocking { event.populateData(context) }
                return event.payload.getString("locationAccuracy") to event.payload.getString("isMocked")
            }
            // The expected modes are: no provider gives OFF, GPS alone gives SENSORS_ONLY, network
            // alone gives BATTERY_SAVING, GPS with network gives HIGH_ACCURACY, and adding fused
            // gives FUSED. isMocked is "true" only for the fix flagged as mock.
            assertEquals("LOCATION_MODE_OFF" to "false", mode(gps = false, network = false, fused = false))
            assertEquals("LOCATION_MODE_SENSORS_ONLY" to "false", mode(gps = true, network = false, fused = false))
            assertEquals("LOCATION_MODE_BATTERY_SAVING" to "false", mode(gps = false, network = true, fused = false))
            assertEquals("LOCATION_MODE_HIGH_ACCURACY" to "true", mode(gps = true, network = true, fused = false, mock = true))
            assertEquals("LOCATION_MODE_FUSED" to "false", mode(gps = true, network = true, fused = true))
        } finally {
            SdkSettings.current = before
        }
    }
}
