/*
 * Registers the native compressor module with React Native under the single name "Compressor",
 * used both for creating instances and for the module-info lookup.
 */
package com.reactnativecompressor

import com.facebook.react.TurboReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.module.model.ReactModuleInfoProvider
import java.util.HashMap

class CompressorPackage : TurboReactPackage() {
    /**
     * Any other name yields null, so this package supplies no other module.
     */
    override fun getModule(name: String, reactContext: ReactApplicationContext): NativeModule? =
            if (name == "Compressor") {
                // A new instance is created on each matching call.
                CompressorModule(reactContext)
            } else {
                null
            }

    override fun getReactModuleInfoProvider(): ReactModuleInfoProvider =
            ReactModuleInfoProvider {
                val moduleInfos: MutableMap<String, ReactModuleInfo> = HashMap()
                // Name and class name are both "Compressor"; of the five boolean flags, only the
                // third is true.
                moduleInfos["Compressor"] =
                        ReactModuleInfo(
                                "Compressor",
                                "Compressor",
                                false,
                                false,
                                true,
                                false,
                                false
                        )
                moduleInfos
            }
}
