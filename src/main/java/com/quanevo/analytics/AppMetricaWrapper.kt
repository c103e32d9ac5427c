/*
 * Forwards analytics calls to the AppMetrica SDK. onCreate activates the SDK with the key from
 * AnalyticsWrapper.mAnalyticsConfig, and sendEvent and sendRevenue report events and purchases
 * through it. sendCustomRevenue does not use the revenue API; it builds an attribute map and sends
 * it as a plain event through sendEvent. The remaining lifecycle and deep-link hooks do nothing.
 */
package com.quanevo.analytics

import android.app.Activity
import android.app.Application
import io.appmetrica.analytics.AppMetrica
import io.appmetrica.analytics.AppMetricaConfig
import io.appmetrica.analytics.Revenue
import java.util.Currency

class AppMetricaWrapper : BaseAnalyticsWrapper() {
    override fun init(application: Application?) {
    }

    override fun onCreate(application: Application?) {
        // The config is built on every call, but activation happens only when an Application is
        // supplied.
        val config = AppMetricaConfig.newConfigBuilder(AnalyticsWrapper.mAnalyticsConfig.getAPPMETRICA_KEY()).build()
        if (application != null) {
            AppMetrica.activate(application, config)
        }
    }

    override fun onResume(activity: Activity?) {
    }

    override fun onPause(activity: Activity?) {
    }

    override fun shutdown(activity: Activity?) {
    }

    override fun requestDeepLink(activity: Activity?) {
    }

    override fun sendEvent(
        activity: Activity?,
        eventName: String?,
        attributes: HashMap<String, Any>?
    ) {
        // An empty event name is dropped without reporting anything.
        if (eventName != null && eventName.isEmpty()) {
            return
        }
        // Event keys are sent with underscores in place of dots
        val clearedKey = eventName!!.replace(".", "_")
        // For example "level.start" is reported as "level_start", and the attributes map is passed
        // as given.
        AppMetrica.reportEvent(clearedKey, attributes)
    }

    /**
     * Names are used unchanged, so the common name is the AppMetrica name; null maps to the empty
     * string.
     */
    override fun getMappedEventName(commonName: String?): String {
        return commonName ?: ""
    }

    override fun sendRevenue(
        activity: Activity?,
        sku: String?,
        revenue: Double,
        currency: String?,
        orderId: String?
    ) {
        // The amount is scaled to millionths of a currency unit, so 2.5 becomes 2500000.0; toLong
        // then drops any fraction left after scaling.
        val microCurrencyUnit = revenue * Math.pow(10.0, 6.0)
        // The currency must be an ISO 4217 code known to java.util.Currency, otherwise getInstance
        // throws.
        val builder = Revenue.newBuilder(microCurrencyUnit.toLong(), Currency.getInstance(currency))

        // Each call is reported as exactly one unit of the given sku.
        val revenueInfo = builder.withProductID(sku).withQuantity(1).build()
        AppMetrica.reportRevenue(revenueInfo)
    }

    override fun sendRevenueAds(activity: Activity?, attributes: AdsDataModel?) {
    }

    override fun sendCustomRevenue(
        activity: Activity?,
        customName: String?,
        orderId: String?,
        revenue: Double,
        currency: String?,
        productId: String?,
        paymentId: String
    ) {
        // The event is reported under customName, so dots in that name become underscores.
        val attributes: HashMap<String, Any> = HashMap()
        attributes.put("product_id", productId!!)
        attributes.put("product_price", revenue)

        // Because this goes through sendEvent, an empty customName reports nothing.
        sendEvent(activity, customName, attributes)
    }
}
