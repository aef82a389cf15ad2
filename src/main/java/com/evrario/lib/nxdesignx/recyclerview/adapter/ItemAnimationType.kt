/*
 * Chooses whether data rows slide in from the left, the right, or not at all.
 */
package com.evrario.lib.nxdesignx.recyclerview.adapter

enum class ItemAnimationType {
    None,
    LeftIn,
    RightIn
}
