/*
 * Holds process-wide mutable version state; TrackHelper reports rnLastVersion in the common data
 * of every event.
 */
package com.ralrano.rn.payment.helper

internal object VersionHelper {
    var version: Version = Version.ReactNative
    val SDK_NAME = "payment"

    var rnVersion = "2.1.3.2"
    var rnLastVersion = ""

    internal enum class Version {
        ReactNative,
        Native
    }
}
