/*
 * Wraps an AlbumPlaceHolderView as an album view holder and adds no behavior of its own.
 */
package com.evrario.lib.nxdesignx.imguploader.album

class AlbumPlaceholderViewHolder(itemView: AlbumPlaceHolderView) : AbsAlbumViewHolder(itemView)
