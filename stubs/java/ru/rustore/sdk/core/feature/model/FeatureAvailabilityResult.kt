/*
 * Stand-in for RuStore SDK core (ru.rustore.sdk:core, feature availability): not served by any
 * registry here; only the members the game calls.
 */
package ru.rustore.sdk.core.feature.model

/** Whether a RuStore feature (payments, updates) can be used on this device. */
sealed class FeatureAvailabilityResult {
    object Available : FeatureAvailabilityResult()

    class Unavailable(val cause: Throwable) : FeatureAvailabilityResult()
}
