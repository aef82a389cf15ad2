package com.evrario.sffood.user.launch

import org.json.JSONObject
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.net.URL

/**
 * Runs stubs/server/server.py on a free loopback port for as long as it is open; get() reads its
 * endpoints, debug ones included. The launcher and the tests share it.
 */
class StandInServer : AutoCloseable {
    /**
     * Port 0 lets the system choose a free port; the script's first output line reports it as
     * "LISTENING <port>".
     */
    private val process: Process = ProcessBuilder("python3", "stubs/server/server.py", "--port", "0")
        .directory(File(System.getProperty("user.dir")))
        .redirectErrorStream(true)
        .start()
    private val output = BufferedReader(InputStreamReader(process.inputStream))
    /**
     * Blocks until the first line; a null line means the script ended before it was listening.
     */
    val port: Int = output.readLine()?.removePrefix("LISTENING ")?.trim()?.toInt()
        ?: error("stand-in server did not start")
    val url = "http://127.0.0.1:$port"

    /** The server's log lines (codes it sends and the like), read on a thread of their own. */
    val log: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    init {
        // A daemon thread, so draining the output never keeps the JVM alive.
        Thread { output.forEachLine { log.add(it) } }.apply { isDaemon = true }.start()
    }

    fun get(pathAndQuery: String, fsUss: String? = null): JSONObject {
        val connection = URL(url + pathAndQuery).openConnection()
        if (fsUss != null) connection.setRequestProperty("Cookie", "fsUss=$fsUss")
        // An HTTP error status makes getInputStream throw rather than return a body.
        return JSONObject(connection.getInputStream().bufferedReader().readText())
    }

    /** The last code the server sent to a phone or e-mail. */
    fun codeFor(to: String): String = get("/__debug/codes?to=$to").getJSONObject("data").getString("code")

    fun captchaText(token: String): String = get("/__debug/captcha?token=$token").getJSONObject("data").getString("text")

    override fun close() {
        process.destroy()
    }
}
