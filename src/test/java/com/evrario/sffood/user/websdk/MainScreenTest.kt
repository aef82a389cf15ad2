/*
 * Checks MainActivity's first screen. On launch it shows SFFoodWebFragment, and its WebView loads
 * the plugin page after the plugin has been written under filesDir. The test also sends
 * openPermManage through the bridge and checks that it reaches the permission screen, which holds
 * a list fragment with four permission types.
 */
package com.evrario.sffood.user.websdk

import androidx.fragment.app.Fragment
import com.evrario.lib.supportx.permission2.manage.SFPermManageFragment
import com.evrario.lib.supportx.permission2.manage.model.SFPermManageData
import com.evrario.sffood.user.R
import com.evrario.sffood.user.SFFoodApplication
import com.evrario.sffood.user.websdk.perm.PermFragment
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** MainActivity's start screen: the web container with the plugin page, and the way to permission management. */
@RunWith(RobolectricTestRunner::class)
@Config(application = SFFoodApplication::class)
class MainScreenTest : AppWebTestBase() {
    @Test
    fun theMainScreenDownloadsInstallsAndOpensThePluginPage() {
        val main = AppWeb.launchMain()
        assertTrue(AppWeb.screen(main) is SFFoodWebFragment)
        val web = AppWeb.webView(main)
        // Loading happens after the plugin download and install, so the test waits until the
        // WebView has loaded any URL.
        AppWeb.waitFor("plugin page") { shadowOf(web).lastLoadedUrl != null }
        // Plugins are installed under filesDir/SFWebPlugins/<plugin id>, and this index.html must
        // name its own plugin id.
        val dir = File(RuntimeEnvironment.getApplication().filesDir, "SFWebPlugins/com.evrario.plugin.fzfengshi")
        assertTrue(File(dir, "index.html").readText().contains("com.evrario.plugin.fzfengshi"))
        // startsWith accepts a query or fragment after index.html, and the URL itself is the
        // failure message.
        assertTrue(shadowOf(web).lastLoadedUrl, shadowOf(web).lastLoadedUrl.startsWith("file://$dir/index.html"))
    }

    @Test
    fun openPermManageNavigatesToPermissionManagement() {
        val main = AppWeb.launchMain()
        // With no params and the default callback, this only checks navigation, not an answer.
        AppWeb.send(AppWeb.webView(main), "openPermManage")
        AppWeb.waitFor("permission screen") { AppWeb.screen(main) is PermFragment }
        assertEquals(R.id.permFragment, AppWeb.nav(main).currentDestination!!.id)
        val list: Fragment = AppWeb.screen(main).childFragmentManager.findFragmentById(R.id.permLl)!!
        assertTrue(list is SFPermManageFragment)
        // The list fragment gets its data as a serializable argument under the key
        // "SFPermManageData".
        val data = list.requireArguments().getSerializable("SFPermManageData") as SFPermManageData
        assertEquals(4, data.types.size)
    }
}
