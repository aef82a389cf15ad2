/*
 * Declares a PermissionCallback implementation whose body adds no members.
 */
package com.evrario.lib.supportx.permission2.internal.impl

import com.evrario.lib.supportx.permission2.PermissionCallback

class PermissionDelegate : PermissionCallback {

}
