/*
 * Reports which app store this build targets. The type comes from parsing a fixed string with
 * valueOf, so each getter recomputes the same value. googlePlay is true and the other flags are
 * false.
 */
package com.quanevo.bfg.placeholder

object StorePlatform {
    enum class StorePlatformType {
        UNKNOWN,
        GOOGLE_PLAY,
        AMAZON_APPSTORE,
        XIAOMI_MIAPPSTORE,
        ASCPlatform,
        QuickSDK,
        MarSDKPlatform,
        GALAXY_STORE,
        RUSTORE
    }

    /**
     * The string must exactly match an enum constant name, case included, otherwise
     * storePlatformType throws IllegalArgumentException.
     */
    private val storePlatformTypeString: String
        get() {
            return "GOOGLE_PLAY"
        }

    val storePlatformType: StorePlatformType
        get() {
            // Every read parses the string again; no result is cached.
            return StorePlatformType.valueOf(storePlatformTypeString)
        }

    val googlePlay: Boolean
        get() {
            return storePlatformType == StorePlatformType.GOOGLE_PLAY
        }

    val amazonAppStore: Boolean
        get() {
            return storePlatformType == StorePlatformType.AMAZON_APPSTORE
        }

    val galaxyStore: Boolean
        get() {
            return storePlatformType == StorePlatformType.GALAXY_STORE
        }

    val ruStore: Boolean
        get() {
            return storePlatformType == StorePlatformType.RUSTORE
        }
}
