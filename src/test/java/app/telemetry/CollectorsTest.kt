package app.telemetry

import android.content.Context
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CollectorsTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    private fun collect(settings: SdkSettings): Set<String> = runBlocking {
        val json = JSONObject()
        BootCountCollector(settings, json, context).collect()
        DisplayResolutionCollector2(settings, json, context).collect()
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
        val features = listOf("deviceBootCount", "glVersion", "appLocale", "hasManufacturerFeatures",
            "totalMemoryCapacity", "platform", "romBuildInfo", "sdkVer", "totalStorageCapacity", "timeZoneName",
            "canInstallUnknownApps", "totalSystemCapacity", "uiMode")
        val collect = listOf("displayResolution", "enabledKeyboardsLanguages")
        val all = JSONObject().put("features", JSONObject(features.associateWith { "high" }))
            .put("collect", JSONObject(collect.associateWith { "low" }))
        assertEquals((features + collect).toSet(), collect(SdkSettings(all)))

        // Two keys are written only at high priority; an allowed low one is left out.
        all.getJSONObject("features").put("uiMode", "low").put("totalSystemCapacity", "low")
        assertEquals((features + collect).toSet() - "uiMode" - "totalSystemCapacity", collect(SdkSettings(all)))

        assertEquals(emptySet<String>(), collect(SdkSettings(JSONObject())))
    }
}
