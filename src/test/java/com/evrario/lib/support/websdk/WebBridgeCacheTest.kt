/*
 * Drives the web container's cache actions through the bridge and checks what it reports back to
 * the page. Each test hosts a TestWebFragment, sends actions with Web.send or Web.callNative, and
 * decodes the latest SFAppBridge.notify with Web.lastNotify. Only the most recent notify can be
 * read, so each read is checked before the next action is sent.
 */
package com.evrario.lib.support.websdk

import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = WebTestApp::class)
class WebBridgeCacheTest {

    @Test
    fun cacheIsWrittenReadAndRemoved() {
        val web = Web.webView(Web.host(TestWebFragment()))
        Web.send(web, "writeCache", JSONObject().put("key", "city").put("value", "深圳"))
        // readCache answers to the callback named here. Status 0 with a result object holding
        // value means the key was found.
        Web.send(web, "readCache", JSONObject().put("key", "city"), "onRead")
        val (cb, answer) = Web.lastNotify(web)!!
        assertEquals("onRead", cb)
        assertEquals(0, answer.getInt("status"))
        assertEquals("深圳", answer.getJSONObject("result").getString("value"))

        Web.send(web, "removeCache", JSONObject().put("key", "city"))
        // This read goes through the JavaScript interface rather than URL navigation, so both
        // routes reach the same cache. A removed key gives a result without value rather than an
        // error status.
        Web.callNative(web, "readCache", JSONObject().put("key", "city"), "onRead2")
        val (cb2, after) = Web.lastNotify(web)!!
        assertEquals("onRead2", cb2)
        assertFalse(after.getJSONObject("result").has("value"))
    }

    @Test
    fun incrementalJsonMergesAndDropsSubKeys() {
        val web = Web.webView(Web.host(TestWebFragment()))
        Web.send(web, "writeIncrementalJson", JSONObject().put("key", "cart").put("jsonValue", JSONObject().put("a", "1")))
        // A second write to the same key adds field b next to a instead of replacing the stored
        // object, as the merged read shows.
        Web.send(web, "writeIncrementalJson", JSONObject().put("key", "cart").put("jsonValue", JSONObject().put("b", "2")))
        Web.send(web, "readIncrementalJson", JSONObject().put("key", "cart"), "r1")
        val merged = Web.lastNotify(web)!!.second.getJSONObject("result").getJSONObject("jsonValue")
        assertEquals("1", merged.getString("a"))
        assertEquals("2", merged.getString("b"))

        // subKeys removes only the listed fields, so b survives. The remove still answers its own
        // callback, which is checked first.
        Web.send(web, "removeIncrementalJson", JSONObject().put("key", "cart").put("subKeys", JSONArray().put("a")), "rm")
        assertEquals("rm", Web.lastNotify(web)!!.first)
        Web.send(web, "readIncrementalJson", JSONObject().put("key", "cart"), "r2")
        val left = Web.lastNotify(web)!!.second.getJSONObject("result").getJSONObject("jsonValue")
        assertFalse(left.has("a"))
        assertEquals("2", left.getString("b"))

        // Without subKeys the call still answers its callback; only that answer is checked here.
        Web.send(web, "removeIncrementalJson", JSONObject().put("key", "cart"), "rmAll")
        assertEquals("rmAll", Web.lastNotify(web)!!.first)
    }

    @Test
    fun aMissingParameterIsAnsweredWithMinus3() {
        val web = Web.webView(Web.host(TestWebFragment()))
        // saveImage is sent without a parameter it needs, so the answer carries status -3 and no
        // result data.
        Web.send(web, "saveImage", JSONObject().put("name", "x.png"), "onSaved")
        val (cb, answer) = Web.lastNotify(web)!!
        assertEquals("onSaved", cb)
        assertEquals(-3, answer.getInt("status"))
        assertNull(answer.optJSONObject("result")?.optString("x", null))
    }
}
