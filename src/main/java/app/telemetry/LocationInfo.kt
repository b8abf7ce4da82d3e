/*
 * Builds a location event payload from one Location, writing each field into the inherited
 * properties map only when the lazily loaded config allows its key. Coordinates are written as
 * strings first. An optional reverse geocode then supplies city, country, postal code and street
 * parts, which stay null when geocoding is disabled, finds nothing or throws IOException. Last, it
 * records the device's location mode, whether the fix is mocked, and mock-related checks from
 * MockLocationUtils. Enabling and support are handed to CollectorDefaults and CollectorHelper.
 */
package app.telemetry

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.provider.Settings
import app.core.AppInfo
import java.io.IOException
import java.util.Locale

internal class LocationInfo(private val location: Location) : BaseEvent(type = DataType.LOCATION), Collector {
    override fun isEnabled(): Boolean =
        CollectorDefaults.isEnabled(this)

    override fun isSupported(): Boolean =
        CollectorHelper.isSupported(this)

    /**
     * Everything runs inline in this suspend function, so the blocking Geocoder.getFromLocation
     * call runs on whatever dispatcher invokes it.
     */
    override suspend fun buildPayload(context: Context) {
        with(properties) {
            if (configLazy.value.isAllowed("longitude")) {
                put("longitude", location.longitude.toString())
            }
            if (configLazy.value.isAllowed("latitude")) {
                put("latitude", location.latitude.toString())
            }

            var city: String? = null
            var country: String? = null
            var zipCode: String? = null
            var thoroughfare: String? = null
            var subThoroughfare: String? = null
            // At most one address is requested and only the first is read. If the call throws
            // IOException or returns nothing, all five variables stay null, and the city, country
            // and zipcode puts below still run, passing null.
            if (configLazy.value.isAllowed("geocodeing")) {
                try {
                    val geocoder = Geocoder(context, Locale.getDefault())
                    val addresses = geocoder.getFromLocation(location.latitude, location.longitude, 1)
                    if (addresses != null && !AppInfo.isEmptyList(addresses)) {
                        val address: Address? = addresses.firstOrNull()
                        if (address != null) {
                            city = address.locality
                            country = address.countryName
                            zipCode = address.postalCode
                            thoroughfare = address.thoroughfare
                            subThoroughfare = address.subThoroughfare
                        }
                    }
                } catch (e: IOException) {
                    // Geocoding failures leave the address fields empty.
                }
            }
            if (configLazy.value.isAllowed("city")) {
                put("city", city)
            }
            if (configLazy.value.isAllowed("country")) {
                put("country", country)
            }
            if (configLazy.value.isAllowed("zipcode")) {
                put("zipcode", zipCode)
            }
            if (configLazy.value.isAllowed("additionalInfo")) {
                // The two street parts are joined by a pipe, and a null part prints as the text
                // null. A failed geocode therefore yields "null|null", and a street without a
                // house number gives something like "Main St|null".
                put("additionalInfo", "$thoroughfare|$subThoroughfare")
            }
            if (configLazy.value.isAllowed("locationAccuracy")) {
                // Any Throwable from the mode lookup becomes LOCATION_MODE_FAILED instead of
                // failing the whole payload. On the legacy path this includes a missing secure
                // setting, since getInt without a default throws.
                val mode = with(context) {
                    @Suppress("KotlinConstantConditions")
                    try {
                        // Android 9+ (Build 28) - New way to get location mode
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            val locationManager = getSystemService(LocationManager::class.java) ?: return@with "LOCATION_MODE_FAILED"

                            val isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                            val isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                            // FUSED_PROVIDER exists only from Android 12 (S). On 9 to 11 fused
                            // counts as off, and the && stops before the provider query.
                            val isFusedEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                                locationManager.isProviderEnabled(LocationManager.FUSED_PROVIDER)

                            // Branch order matters. The first three cases require fused to be off,
                            // so any enabled fused provider lands on LOCATION_MODE_FUSED. With
                            // fused off and both GPS and network on, the else case applies:
                            // gps=true, network=true, fused=false gives
                            // LOCATION_MODE_HIGH_ACCURACY.
                            return@with when {
                                // All providers off
                                !isGpsEnabled && !isNetworkEnabled && !isFusedEnabled -> {
                                    "LOCATION_MODE_OFF"
                                }
                                // Only GPS enabled
                                isGpsEnabled && !isNetworkEnabled && !isFusedEnabled -> {
                                    "LOCATION_MODE_SENSORS_ONLY"
                                }
                                // Only Network enabled
                                !isGpsEnabled && isNetworkEnabled && !isFusedEnabled -> {
                                    "LOCATION_MODE_BATTERY_SAVING"
                                }
                                // Fused provider enabled
                                isFusedEnabled -> {
                                    "LOCATION_MODE_FUSED"
                                }
                                else -> {
                                    "LOCATION_MODE_HIGH_ACCURACY"
                                }
                            }
                        } else {
                            // Legacy method for older Android versions
                            @Suppress("DEPRECATION")
                            val locationMode = Settings.Secure.getInt(
                                contentResolver,
                                Settings.Secure.LOCATION_MODE,
                            )
                            // Map legacy modes to the same names
                            return@with when (locationMode) {
                                // Legacy integer modes map one to one onto the labels the newer
                                // branch produces; only the newer branch can produce FUSED. Any
                                // unlisted value is reported as LOCATION_MODE_FAILED.
                                Settings.Secure.LOCATION_MODE_OFF -> "LOCATION_MODE_OFF"
                                Settings.Secure.LOCATION_MODE_SENSORS_ONLY -> "LOCATION_MODE_SENSORS_ONLY"
                                Settings.Secure.LOCATION_MODE_BATTERY_SAVING -> "LOCATION_MODE_BATTERY_SAVING"
                                Settings.Secure.LOCATION_MODE_HIGH_ACCURACY -> "LOCATION_MODE_HIGH_ACCURACY"
                                else -> "LOCATION_MODE_FAILED"
                            }
                        }
                    } catch (_: Throwable) {
                        "LOCATION_MODE_FAILED"
                    }
                }

                put("locationAccuracy", mode)
            }

            // The value is the boolean as text, true or false, or FAILURE when the check throws.
            if (configLazy.value.isAllowed("isMocked")) {
                val isMocked = try {
                    MockLocationUtils.isMockLocation(location).toString()
                } catch (_: Throwable) {
                    "FAILURE"
                }

                put("isMocked", isMocked)
            }
            // The count is written as decimal text, so 2 becomes "2".
            if (configLazy.value.isAllowed("mockLocationAppsCount")) {
                put("mockLocationAppsCount", MockLocationUtils.mockLocationAppsCount(context).toString())
            }
            if (configLazy.value.isAllowed("isMockedLocationAllowed")) {
                put("isMockedLocationAllowed", MockLocationUtils.isMockedLocationAllowed(context))
            }
            if (configLazy.value.isAllowed("isMockedHooked")) {
                put("isMockedHooked", MockLocationUtils.isMockedHooked())
            }
        }
    }
}
