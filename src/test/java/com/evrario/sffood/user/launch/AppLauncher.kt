package com.evrario.sffood.user.launch

import org.junit.runner.JUnitCore
import kotlin.system.exitProcess

/**
 * Starts the stand-in server and the app under Robolectric (see LaunchProbe). Each argument is the
 * id name of a view to tap on the screen then shown, in order.
 */
object AppLauncher {
    @JvmStatic
    fun main(args: Array<String>) {
        val passed = StandInServer().use { server ->
            System.setProperty("sffood.base.url", server.url)
            // The taps travel as a system property because the runner builds LaunchProbe itself
            // and no arguments reach it.
            System.setProperty(LaunchProbe.TAPS, args.joinToString(","))
            val result = JUnitCore.runClasses(LaunchProbe::class.java)
            result.failures.forEach { println(it.trace) }
            // use closes the server before the exit below.
            result.wasSuccessful()
        }
        // exitProcess ends the JVM even if other threads remain; the exit code is 0 only when the
        // probe passed.
        exitProcess(if (passed) 0 else 1)
    }
}
