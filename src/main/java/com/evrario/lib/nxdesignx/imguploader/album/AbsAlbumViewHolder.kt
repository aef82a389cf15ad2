/*
 * Base view holder for album rows, whose root view must be a ConstraintLayout.
 */
package com.evrario.lib.nxdesignx.imguploader.album

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

abstract class AbsAlbumViewHolder(itemView: ConstraintLayout) : RecyclerView.ViewHolder(itemView)
