/*
 * Checks how the app handles push messages under Robolectric: pass-through messages broadcast to
 * the JPush receiver, queued messages fetched when the polling alarm goes off, and the device
 * bind. A message can arrive in two ways, receive() and pollingPass(), and shown() reads back what
 * NotificationManager posted on the "push" channel. pollingPass() must start the services in
 * order, because runService asserts which service Android was asked to start next. The test server
 * is started once per class by AppWebTestBase, while PassManager's session fields and
 * SFDeviceBindUtil's flag are process-wide, so the tests that need them set them first.
 */
package com.evrario.sffood.user.polling

import android.app.AlarmManager
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import com.evrario.sffood.user.SplashActivity
import com.evrario.sffood.user.lib.pass.PassManager
import com.evrario.sffood.user.pass.UserSession
import com.evrario.sffood.user.websdk.AppWeb
import com.evrario.sffood.user.websdk.AppWebTestBase
import com.evrario.sfmixpush.SFDeviceBindUtil
import com.evrario.sfmixpush.managers.SFMixPushManager
import com.solrodor.polling.PollingHelpForegroundService
import com.solrodor.polling.PollingService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import cn.jpush.android.service.JPushMessageReceiver as JPush

@RunWith(RobolectricTestRunner::class)
class PushMessagesTest : AppWebTestBase() {

    private val app: Application get() = RuntimeEnvironment.getApplication()

    /** The push notifications shown (the polling services' own "running" notification left aside). */
    private fun shown(): List<Pair<String?, String?>> =
        shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
            .filter { it.channelId == "push" }.map { it.extras.getString(Notification.EXTRA_TITLE) to it.extras.getString(Notification.EXTRA_TEXT) }

    /** JPush hands a pass-through message to the app's receiver. */
    private fun receive(content: String) {
        // setPackage makes the broadcast explicit to this app's receiver, and the idle lets the
        // receiver finish before the test reads the notifications.
        app.sendBroadcast(Intent(JPush.ACTION_MESSAGE_RECEIVED).setPackage(app.packageName).putExtra(JPush.EXTRA_CONTENT, content))
        AppWeb.idle()
    }

    /** The polling alarm goes off: the helper service hands on to PollingService, which runs the callback. */
    private fun pollingPass() {
        // Firing the next scheduled alarm only asks for the helper service to start; Robolectric
        // runs no started service by itself, so each one is built by hand below.
        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        alarms.fireAlarm(alarms.peekNextScheduledAlarm())
        runService(PollingHelpForegroundService::class.java)
        runService(PollingService::class.java)
    }

    private fun <T : Service> runService(type: Class<T>) {
        // nextStartedService takes the oldest start request off the queue, so the class check
        // fails if the helper and PollingService are asked for in another order.
        val intent = shadowOf(app).nextStartedService
        assertEquals(type.name, intent.component!!.className)
        Robolectric.buildService(type, intent).create().startCommand(0, 1)
    }

    @Test
    fun receivedMessageIsShownAndTappingItOpensTheApp() {
        // shown() maps "title" to EXTRA_TITLE and "message" to EXTRA_TEXT, so this one message
        // must give exactly one pair.
        receive("""{"title":"订单提醒","message":"您的餐已送达","mid":"m1"}""")
        assertEquals(listOf<Pair<String?, String?>>("订单提醒" to "您的餐已送达"), shown())

        // Sending the notification's content intent is what a tap does, and it must start
        // SplashActivity.
        shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications[0].contentIntent.send()
        AppWeb.idle()
        assertEquals(SplashActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun malformedMessageIsIgnored() {
        // The JSON is cut off inside a string, so parsing fails; the receiver must post nothing
        // and must not throw out of the broadcast.
        receive("""{"title":"订单提醒","message":""")
        assertEquals(emptyList<Pair<String?, String?>>(), shown())
    }

    @Test
    fun onePollingPassShowsTheQueuedMessagesOnce() {
        // Signs phone 13800000002 in with company 10001 and gets back (fsUss, ussExtend); the
        // polling requests carry that session through PassManager and the synced cookies.
        val session = server.login("13800000002", "10001")
        PassManager.fsUss = session.first
        PassManager.ussExtend = session.second
        UserSession.syncCookies(false)
        // Reading the seeded message here leaves only the two queued below for the pass, which the
        // exact two-item assertion depends on.
        server.get("/fsweb/userapp/user/getPushMsg", session.first) // the seed's message for this user
        // /__debug/push queues one message for uid 100002, which is the user the polling requests
        // are made for.
        server.get("/__debug/push?uid=100002&title=T1&content=C1&type=1")
        server.get("/__debug/push?uid=100002&title=T2&content=C2&type=1")

        pollingPass()
        // The polling answer arrives on another thread, so the test waits for both notifications
        // and then checks their content and order.
        AppWeb.waitFor("two messages") { shown().size == 2 }
        assertEquals(listOf<Pair<String?, String?>>("T1" to "C1", "T2" to "C2"), shown())

        // The next pass is answered once a third message is shown; the first two stay shown once.
        server.get("/__debug/push?uid=100002&title=T3&content=C3&type=1")
        pollingPass()
        // With ">= 3", a repost of T1 or T2 would still end the wait, and the exact three-item
        // list below then fails.
        AppWeb.waitFor("the third message") { shown().size >= 3 }
        assertEquals(listOf<Pair<String?, String?>>("T1" to "C1", "T2" to "C2", "T3" to "C3"), shown())
    }

    /** A bind the server accepts is taken as done, so checkBind stops binding again. */
    @Test
    fun acceptedDeviceBindIsTakenAsDone() {
        // bindSuccess is private to the SFDeviceBindUtil object, so it is read by reflection with
        // the object as the receiver; it is reset because an earlier test in the process may have
        // left it true.
        val bound = SFDeviceBindUtil::class.java.getDeclaredField("bindSuccess").apply { isAccessible = true }
        bound.setBoolean(SFDeviceBindUtil, false)
        SFMixPushManager.bindDevice()
        AppWeb.waitFor("the device bind") { bound.getBoolean(SFDeviceBindUtil) }
    }
}
