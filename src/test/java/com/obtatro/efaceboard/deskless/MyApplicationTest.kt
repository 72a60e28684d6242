package com.obtatro.efaceboard.deskless

import android.app.NotificationManager
import com.alibaba.sdk.android.man.MANServiceProvider
import com.alibaba.sdk.android.push.CommonCallback
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.tencent.bugly.beta.Beta
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MyApplicationTest {
    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    @Test
    fun startSetsUpChannelsPushAnalyticsAndCrashReporting() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is MyApplication)
        val notifications = app.getSystemService(NotificationManager::class.java)!!
        assertEquals(NotificationManager.IMPORTANCE_HIGH, notifications.getNotificationChannel("1").importance)
        assertEquals(NotificationManager.IMPORTANCE_LOW, notifications.getNotificationChannel("2").importance)
        assertEquals("Deskless", notifications.getNotificationChannel("2").name)
        for (vendor in listOf("MiPushRegister", "HuaWeiRegister", "OppoRegister", "VivoRegister", "MeizuRegister")) {
            assertEquals(1, logs(vendor).size)
        }
        // The main process uploads crash reports; the channel matches the analytics channel.
        assertEquals(listOf("init YOUR_BUGLY_APP_ID uploadProcess true"), logs("CrashReport"))
        assertEquals("vivo", Beta.appChannel)
        assertFalse(Beta.enableHotfix)

        // Once push connects, the connection listener sets the device model.
        PushServiceFactory.getCloudPushService().register(app, object : CommonCallback {
            override fun onSuccess(response: String?) {}
            override fun onFailed(errorCode: String?, errorMessage: String?) {}
        })
        assertTrue(logs("CrashReport").contains("deviceModel robolectric"))

        MANServiceProvider.getService().manAnalytics.defaultTracker.send(mapOf("page" to "p"))
        assertEquals(listOf("send {page=p} channel=vivo version=2.6.21 user=null"), logs("MANAnalytics"))
    }
}
