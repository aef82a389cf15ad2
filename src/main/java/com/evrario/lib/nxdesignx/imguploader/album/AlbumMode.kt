/*
 * Enum with two constants, AllEnable and AllDisable, selecting an album mode.
 */
package com.evrario.lib.nxdesignx.imguploader.album

enum class AlbumMode {
    AllEnable, AllDisable;
}
