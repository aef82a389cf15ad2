package com.fx.lib.host

import android.app.Application
import com.fx.lib.host.disk.FXHostDisk
import com.fx.lib.host.impl.FXHostImpl

/**
 * The host list library's entry: the app sets it up once at start (init), reads the host in use
 * (get) and starts the check of the host list (check). FXHostImpl, FXHostTask and FXHostDisk read
 * their setup from here.
 */
object FXHost {

    /**
     * Setters are private, so only init sets these; until then they are null.
     */
    var application: Application? = null
        private set

    /** Picks the production host lists rather than the test ones. */
    var isProduct: Boolean? = null
        private set

    /** Which list of the host JSON applies (see FXHostResp.hostList). */
    var projectName: String? = null
        private set

    /** Where the host lists are fetched instead of the CDN hosts FXHostImpl names; null keeps those. */
    var listHost: String? = null
        private set

    /** The host in use while none is stored. */
    private var defaultHost: String = ""

    /** Progress and failure texts of a check. */
    var changeLogCallback: ((String) -> Unit)? = null
        private set

    /** Asked before a host change; true shows the re-login tip first. */
    var showLogoutDialogCallback: (() -> Boolean)? = null
        private set

    /** Handed the block that stores the new host; the app runs it when it switches. */
    var changeHostCallback: ((() -> Unit) -> Unit)? = null
        private set

    /**
     * Call once before get or check; each call replaces every setting.
     */
    fun init(
        application: Application,
        isProduct: Boolean,
        projectName: String,
        defaultHost: String,
        listHost: String?,
        changeLogCallback: (String) -> Unit,
        showLogoutDialogCallback: () -> Boolean,
        changeHostCallback: (() -> Unit) -> Unit
    ) {
        this.application = application
        this.isProduct = isProduct
        this.projectName = projectName
        this.defaultHost = defaultHost
        this.listHost = listHost
        this.changeLogCallback = changeLogCallback
        this.showLogoutDialogCallback = showLogoutDialogCallback
        this.changeHostCallback = changeHostCallback
    }

    /** The stored host, or the default one while none is stored. */
    fun get(): String {
        // An empty stored host counts as none.
        val stored = FXHostDisk.url
        return if (stored.isNullOrEmpty()) defaultHost else stored
    }

    /** Fetches the host list and switches to its host when that differs from get(). */
    fun check() {
        // Hands off to FXHostImpl, which reads the settings init stored here.
        FXHostImpl.check()
    }
}
