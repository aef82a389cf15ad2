/*
 * Passes an app permission result back to the WebView's geolocation prompt for a single origin, or
 * refuses that origin and shows a toast on denial.
 */
package com.evrario.lib.support.websdk

import android.webkit.GeolocationPermissions
import com.evrario.lib.nxdesign.toast.NXToast
import com.evrario.lib.supportx.permission2.PermissionResult

internal class GeolocationPermissionCallback(
    private val callback: GeolocationPermissions.Callback?,
    private val origin: String
) : (PermissionResult) -> Unit {

    override fun invoke(permissionResult: PermissionResult) {
        if (permissionResult is PermissionResult.Granted) {
            // The third argument, retain = true, makes the WebView remember the grant for this
            // origin.
            callback?.invoke(origin, true, true)
        } else if (permissionResult is PermissionResult.Denied) {
            // The refusal is not retained, so the page can ask again later.
            callback?.invoke(origin, false, false)
            NXToast.show("请前往设置打开位置权限\n才可以为您展示当前城市的商品信息")
        }
    }

}
