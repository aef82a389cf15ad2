/*
 * Reports whether a pull-to-refresh or pull-to-load gesture is currently allowed.
 */
package com.evrario.lib.nxdesignx.recyclerview.pullable

/**
 * 包名：com.evrario.lib.nxdesignx.recyclerview.pullable
 * 说明：能否刷新及加载依赖于条件
 */
interface Pullable {
    fun canRefresh(): Boolean
    fun canLoad(): Boolean
}
