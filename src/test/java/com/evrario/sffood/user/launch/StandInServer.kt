package com.evrario.sffood.user.launch

import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader

/**
 * Runs stubs/server/server.py on a free loopback port for as long as it is open.
 */
class StandInServer : AutoCloseable {
    private val process: Process = ProcessBuilder("python3", "stubs/server/server.py", "--port", "0")
        .directory(File(System.getProperty("user.dir")))
        .redirectErrorStream(true)
        .start()
    private val output = BufferedReader(InputStreamReader(process.inputStream))
    val port: Int = output.readLine()?.removePrefix("LISTENING ")?.trim()?.toInt()
        ?: error("stand-in server did not start")
    val url = "http://127.0.0.1:$port"

    /** The server's log lines (codes it sends and the like), read on a thread of their own. */
    val log: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    init {
        Thread { output.forEachLine { log.add(it) } }.apply { isDaemon = true }.start()
    }

    override fun close() {
        process.destroy()
    }
}
