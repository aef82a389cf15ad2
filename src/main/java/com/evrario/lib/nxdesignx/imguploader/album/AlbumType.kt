/*
 * Identifies an album by its display name together with its path, with equals and hashCode both
 * built from the two fields. Two folders that share a name therefore remain separate keys in the
 * map given to the album list.
 */
package com.evrario.lib.nxdesignx.imguploader.album

class AlbumType(val displayName: String, private val path: String) {
    override fun equals(other: Any?): Boolean {
        return other is AlbumType && other.displayName == displayName && other.path == path
    }

    override fun hashCode(): Int {
        return displayName.hashCode() * 31 + path.hashCode()
    }

    override fun toString(): String {
        return "AlbumType(displayName=$displayName, path=$path)"
    }
}
