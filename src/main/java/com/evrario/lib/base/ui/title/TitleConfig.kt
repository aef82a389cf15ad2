package com.evrario.lib.base.ui.title

/**
 * A screen's title bar given by its title alone.
 */
sealed class TitleConfig {
    class Simple(val title: String) : TitleConfig()
}
