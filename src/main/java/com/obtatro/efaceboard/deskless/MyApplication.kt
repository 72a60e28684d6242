/*
 * Application subclass that sets up push messaging, analytics and crash reporting each time a
 * process starts, from onCreate. Push setup creates notification channels on Android 8.0 and
 * later, initializes the push service, and then registers the vendor push channels. Its connection
 * callback adds the device model to crash reports. Crash reporting uses the lazily resolved
 * process name so that only the main process uploads reports.
 */
package com.obtatro.efaceboard.deskless

import android.app.ActivityManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build

import anet.channel.util.Utils

import com.alibaba.sdk.android.man.MANServiceProvider
import com.alibaba.sdk.android.push.PushControlService
import com.alibaba.sdk.android.push.huawei.HuaWeiRegister
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.alibaba.sdk.android.push.register.MeizuRegister
import com.alibaba.sdk.android.push.register.MiPushRegister
import com.alibaba.sdk.android.push.register.OppoRegister
import com.alibaba.sdk.android.push.register.VivoRegister
import com.tencent.bugly.Bugly
import com.tencent.bugly.beta.Beta
import com.tencent.bugly.crashreport.CrashReport

import io.flutter.app.FlutterApplication

class MyApplication : FlutterApplication() {
    // Name of the current process; crash reports are uploaded only from the main process
    // Named apart from Application.getProcessName on the JVM
    @get:JvmName("currentProcessName")
    private val processName: String? by lazy {
        // Finds this process among the running app processes by its pid; the result is null when
        // no entry matches.
        val pid = android.os.Process.myPid()
        val manager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        manager.runningAppProcesses
                .firstOrNull { it.pid == pid }
                ?.run { processName }
    }

    fun configurePush() {
        // Notification channels exist only from API 26. Creating channels that already exist is
        // allowed on every launch and does not change an importance the user has already set.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

            val notificationChannelList = listOf(
                    NotificationChannel("1", getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH),
                    NotificationChannel("2", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW)
            )

            notificationManager.createNotificationChannels(notificationChannelList)
        }

        // Initialized before the control service is fetched on the next line and before the vendor
        // channels register.
        PushServiceFactory.init(this)

        val pushControlService = PushServiceFactory.getPushControlService()
        pushControlService.setConnectionChangeListener(object: PushControlService.ConnectionChangeListener {
            override fun onConnect() {
                // Each successful push connection tags crash reports with the device model.
                CrashReport.setDeviceModel(this@MyApplication, Build.MODEL)
            }

            override fun onDisconnect(code: String?, message: String?) {}

        })

        MiPushRegister.register(applicationContext, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY")
        HuaWeiRegister.register(this)
        OppoRegister.register(applicationContext, "YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET")
        VivoRegister.register(applicationContext)
        MeizuRegister.register(applicationContext, "YOUR_MEIZU_APP_ID", "YOUR_MEIZU_APP_KEY")
    }

    fun configureAnalytics() {
        val manService = MANServiceProvider.getService()
        manService.manAnalytics.setChannel("vivo")
        manService.manAnalytics.setAppVersion("2.6.21")
    }

    fun configureBugly() {
        Beta.enableHotfix = false
        Beta.appChannel = "vivo"
        CrashReport.UserStrategy(Utils.context).let {
            // The main process is named after the package by default, so only that process
            // uploads. A null process name compares false and turns upload off.
            it.setUploadProcess(packageName == processName)
            Bugly.init(this, "YOUR_BUGLY_APP_ID", false, it)
        }

    }

    override fun onCreate() {
        super.onCreate()
        // Runs in every process that starts this Application, so each setup repeats per process;
        // only the crash upload flag differs between processes.
        configurePush()
        configureAnalytics()
        configureBugly()
    }
}
