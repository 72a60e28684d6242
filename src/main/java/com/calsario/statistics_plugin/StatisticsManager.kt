/*
 * Forwards user-account and page or event tracking calls to the mobile analytics SDK. The plugin's
 * channel handler is the caller. Each method maps its arguments either onto one SDK call or onto a
 * hit builder. A builder's optional fields are set only when their argument is non-null, and the
 * built hit is then sent through the default tracker.
 */
package com.calsario.statistics_plugin

import com.alibaba.sdk.android.man.MANAnalytics
import com.alibaba.sdk.android.man.MANHitBuilders
import com.alibaba.sdk.android.man.MANPageHitBuilder
import com.alibaba.sdk.android.man.MANServiceProvider

object StatisticsManager {
    /**
     * Looked up from the service provider on the first method call rather than when the object
     * loads, and reused for every later call.
     */
    private val manAnalytics: MANAnalytics by lazy {
        MANServiceProvider.getService().manAnalytics
    }

    fun userRegister(userName: String) {
        manAnalytics.userRegister(userName)
    }

    fun userLogin(userName: String, userId: String) {
        manAnalytics.updateUserAccount(userName, userId)
    }

    fun userLogout() {
        manAnalytics.updateUserAccount("", "")
    }

    fun sendPageData(pageName: String, referPageName: String?, pageProperty: Map<String, String>?, duration: Number?) {
        val customPageHitBuilder = MANPageHitBuilder(pageName)
        referPageName?.let {
            customPageHitBuilder.setReferPage(it)
        }
        pageProperty?.let {
            customPageHitBuilder.setProperties(it)
        }
        duration?.let {
            // toLong truncates any fractional value, so a duration of 2.9 is sent as 2.
            customPageHitBuilder.setDurationOnPage(it.toLong())
        }
        manAnalytics.defaultTracker.send(customPageHitBuilder.build())
    }

    fun sendCustomHit(hitName: String, eventPageName: String?, hitProperty: Map<String, String>?, duration: Number?) {
        val customHitBuilder = MANHitBuilders.MANCustomHitBuilder(hitName)
        eventPageName?.let {
            customHitBuilder.setEventPage(it)
        }
        hitProperty?.let {
            customHitBuilder.setProperties(it)
        }
        duration?.let {
            customHitBuilder.setDurationOnEvent(it.toLong())
        }
        customHitBuilder.build()
        manAnalytics.defaultTracker.send(customHitBuilder.build())
    }

}
