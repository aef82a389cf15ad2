/*
 * Runs the network stack end to end against a local Python server started afresh for each test.
 * startServer reads the server's output until it announces its port. It then points HostConfig at
 * that port and empties the cookie store. A daemon thread copies the rest of the verbose output
 * into log, so sawRequest can tell which method and path reached the server. run() executes a task
 * through NetworkManager's recorder and pumps the main looper until the finished task comes back.
 * The tests cover a JSON POST, a session cookie carried from login to a later GET, error
 * envelopes, an unreachable host, an unparsable body and method resolution.
 */
package com.evrario.network

import android.os.Looper
import com.evrario.lib.app.BaseApplication
import com.evrario.network.anno.RequestMethodEnum
import com.evrario.network.anno.getRequestMethodValue
import com.evrario.network.params.RequestHeaders
import com.evrario.network.params.SealedRequestParams
import com.evrario.network.request.RequestState
import com.evrario.network.request.RequestTask
import com.evrario.sffood.user.lib.model.BaseResponseModel2
import com.evrario.sffood.user.lib.network.BaseNetworkRequest
import com.evrario.sffood.user.lib.network.BaseRequestParams
import com.evrario.sffood.user.lib.network.HostConfig
import com.evrario.sffood.user.lib.pass.task.SmsLoginResultModel
import com.evrario.sffood.user.lib.pass.task.SmsResponseModel
import com.evrario.sffood.user.lib.pass.task.UidModel
import com.evrario.sffood.user.lib.pass.task.UidTask
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.solrodor.cookie.CookieStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.net.ServerSocket
import java.net.URL
import java.util.Collections

/**
 * Robolectric creates this as the application, which gives BaseApplication.getInstance() an
 * instance for run() to use.
 */
class NetworkTestApp : BaseApplication()

/** No @RequestMethod on the task: the POST_JSON of BaseRequestParams applies. */
class SendCodeTask : BaseNetworkRequest<SendCodeTask.Parameters, BaseResponseModel2<SmsResponseModel>>() {
    class Parameters(val phone: String) : BaseRequestParams() {
        /**
         * A relative path. startServer supplies the host through HostConfig's base URL.
         */
        override fun getPath() = "/fsweb/userapp/user/new/sendVerifyCode"
    }
}

/** Answers plain text ("captcha not found"), not the envelope. */
class CaptchaImageTask : BaseNetworkRequest<CaptchaImageTask.Parameters, BaseResponseModel2<JsonObject>>() {
    class Parameters : BaseRequestParams() {
        override fun getPath() = "/fsweb/userapp/user/verifyCodeImage"
    }
}

class PhoneLoginTask : BaseNetworkRequest<PhoneLoginTask.Parameters, BaseResponseModel2<SmsLoginResultModel>>() {
    class Parameters(val phone: String, val code: String) : BaseRequestParams() {
        override fun getPath() = "/fsweb/userapp/user/middle/phone/login"
    }
}

/**
 * The GET annotation sits on the params class itself. requestMethodOnParamsClassIsHonoured checks
 * that it is used, where PlainParams, with no annotation, resolves to POST.
 */
@com.evrario.network.anno.RequestMethod(requestMethod = RequestMethodEnum.GET)
class GetParams : SealedRequestParams.AbsRequestParams() {
    override fun getHost() = ""
    override fun getPath() = ""
    override fun getHeaders() = RequestHeaders()
}

class PlainParams : SealedRequestParams.AbsRequestParams() {
    override fun getHost() = ""
    override fun getPath() = ""
    override fun getHeaders() = RequestHeaders()
}

class PlainTask : RequestTask<GetParams, Any>() {
    /**
     * PlainTask is only passed to getRequestMethodValue here and is never executed, so it needs no
     * cookie jar.
     */
    override fun getCookieJar(): okhttp3.CookieJar? = null
}

@RunWith(RobolectricTestRunner::class)
@Config(application = NetworkTestApp::class)
class AppRequestBaseTest {

    private lateinit var server: Process
    private val log: MutableList<String> = Collections.synchronizedList(mutableListOf())
    private lateinit var url: String

    @Before
    fun startServer() {
        // Port 0 lets the server pick a free port, which it prints. redirectErrorStream merges
        // stderr into stdout, so the banner and the request log arrive on one stream.
        server = ProcessBuilder("python3", "stubs/server/server.py", "--port", "0", "--verbose")
            .directory(File(System.getProperty("user.dir"))).redirectErrorStream(true).start()
        val out = BufferedReader(InputStreamReader(server.inputStream))
        var line = out.readLine()
        // If the process ends before printing the line, line ends up null and the !! below fails
        // setup.
        while (line != null && !line.startsWith("LISTENING ")) line = out.readLine()
        url = "http://127.0.0.1:" + line!!.removePrefix("LISTENING ").trim()
        // Keeps reading stdout into log after the banner, for sawRequest. An IOException when the
        // stream closes is ignored, and the daemon flag keeps the thread from holding the JVM
        // open.
        Thread { try { out.forEachLine { log.add(it) } } catch (e: IOException) { } }.apply { isDaemon = true }.start()
        HostConfig.setBaseUrl(url)
        // Removes cookies left by earlier tests, so the first uid request really has no session.
        CookieStore.getInstance().all.forEach { CookieStore.getInstance().remove(it) }
    }

    @After
    fun stopServer() {
        server.destroy()
    }

    private fun <P : BaseRequestParams, R, T : RequestTask<P, R>> run(params: P, clazz: Class<T>): T {
        var done: T? = null
        // The callback hands back the finished task. The loop idles the main looper every 5 ms for
        // up to ten seconds and then fails with "no callback".
        NetworkManager.getRecorder(BaseApplication.getInstance()).execute(params, clazz) { done = it }
        val end = System.currentTimeMillis() + 10000
        while (done == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return done ?: error("no callback")
    }

    /**
     * Looks for the quoted request line in the server log. For example, sawRequest("GET",
     * "/api/mall/user/getUser") matches text containing "GET /api/mall/user/getUser preceded by a
     * quote. The lock is needed because the reader thread appends while this reads.
     */
    private fun sawRequest(method: String, path: String) = synchronized(log) { log.any { it.contains("\"$method $path") } }

    @Test
    fun postJsonThenCookieThenGet() {
        val send = run(SendCodeTask.Parameters("13800000001"), SendCodeTask::class.java)
        // SendCodeTask has no annotation of its own, so it resolves to POST_JSON.
        assertEquals(RequestMethodEnum.POST_JSON, send.getRequestMethod())
        assertEquals(RequestState.Success, send.getState())
        assertEquals(0, send.response!!.errno)
        assertEquals(60, send.response!!.data!!.count)
        assertEquals("1.0.0", send.params.version)
        assertTrue(sawRequest("POST", "/fsweb/userapp/user/new/sendVerifyCode"))

        // Without a session the uid endpoint refuses.
        val noSession = run(UidTask.Parameters(), UidTask::class.java)
        // The refusal arrives as a parsed envelope with errno 401, so response is not null.
        assertEquals(401, noSession.response!!.errno)

        // Reads the code the server issued for that phone from its debug endpoint, so that the
        // login uses a valid code.
        val code = JsonParser.parseString(URL("$url/__debug/codes?to=13800000001").readText())
            .asJsonObject["data"].asJsonObject["code"].asString
        val login = run(PhoneLoginTask.Parameters("13800000001", code), PhoneLoginTask::class.java)
        assertEquals(0, login.response!!.errno)
        val fsUss = login.response!!.data!!.fsUss
        // The login response's Set-Cookie was stored in CookieStore under the name fsUss, with the
        // same value the body returns.
        assertTrue(CookieStore.getInstance().all.any { it.name() == "fsUss" && it.value() == fsUss })

        // The fsUss cookie set by the login response goes with the next request.
        val uid = run(UidTask.Parameters(), UidTask::class.java)
        assertEquals(RequestMethodEnum.GET, uid.getRequestMethod())
        assertEquals(0, uid.response!!.errno)
        assertEquals("100001", (uid.response!!.data as UidModel).uid)
        assertTrue(sawRequest("GET", "/api/mall/user/getUser"))
    }

    @Test
    fun errnoReachesFailureWithErrMsg() {
        // A phone number too short to accept. The transport still succeeds, and the refusal is
        // carried in errno and errMsg.
        val task = run(SendCodeTask.Parameters("12"), SendCodeTask::class.java)
        assertEquals(RequestState.Success, task.getState())
        assertTrue(task.response!!.errno != 0)
        assertFalse(task.response!!.errMsg.isNullOrEmpty())
    }

    @Test
    fun unreachableHostReachesErrorPath() {
        // Binding port 0 and closing the socket at once yields a port with nothing listening, so
        // the connection is refused and surfaces as an IOException.
        val port = ServerSocket(0).use { it.localPort }
        HostConfig.setBaseUrl("http://127.0.0.1:$port")
        val task = run(SendCodeTask.Parameters("13800000001"), SendCodeTask::class.java)
        assertEquals(RequestState.Failed, task.getState())
        assertNull(task.response)
        assertTrue(task.getException() is IOException)
    }

    @Test
    fun bodyThatDoesNotParseIsAFailure() {
        val task = run(CaptchaImageTask.Parameters(), CaptchaImageTask::class.java)
        // The raw body is still kept as the message, while the failed parse leaves response null,
        // state Failed and the exception set.
        assertEquals("captcha not found\n", task.getMessage())
        assertEquals(RequestState.Failed, task.getState())
        assertNull(task.response)
        assertNotNull(task.getException())
    }

    @Test
    fun requestMethodOnParamsClassIsHonoured() {
        // Resolution depends on both the task class and the params class. GetParams' own
        // annotation gives GET. SendCodeTask's params inherit POST_JSON from BaseRequestParams.
        // UidTask's params resolve to GET. PlainParams, with no annotation anywhere, falls back to
        // POST.
        assertEquals(RequestMethodEnum.GET, getRequestMethodValue(PlainTask::class.java, GetParams::class.java))
        assertEquals(RequestMethodEnum.POST_JSON, getRequestMethodValue(SendCodeTask::class.java, SendCodeTask.Parameters::class.java))
        assertEquals(RequestMethodEnum.GET, getRequestMethodValue(UidTask::class.java, UidTask.Parameters::class.java))
        assertEquals(RequestMethodEnum.POST, getRequestMethodValue(PlainTask::class.java, PlainParams::class.java))
    }
}
