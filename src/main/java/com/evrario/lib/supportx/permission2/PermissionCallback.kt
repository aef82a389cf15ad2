/*
 * Declares an empty interface with no members, an implementation of which PermissionHelper stores.
 */
package com.evrario.lib.supportx.permission2

interface PermissionCallback
