/*
 * Supplies a UIConfigModel to whoever holds an IUIConfig.
 */
package com.evrario.lib.support.websdk

interface IUIConfig {
    fun getUiConfigModel(): UIConfigModel
}
