/*
 * Actions the host app supplies to the web SDK; updateTitleBar's title defaults to an empty
 * string.
 */
package com.evrario.lib.support.websdk

import com.evrario.lib.support.websdk.model.WebTaskModel

interface IBusinessActionSupport {
    fun backHome()
    fun loading(isLoading: Boolean)
    fun checkUpdate(model : WebTaskModel)
    fun logout()
    fun nav2ChangePassword()
    fun revokePolicy()
    fun blockLoad(): Boolean
    fun updateTitleBar(display: Boolean, title: String = "")
}
