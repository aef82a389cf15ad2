/*
 * Displays the current album name with an arrow that flips between up and down on each tap,
 * reporting the change through onOpenClick or onCloseClick. expand and collapse also update the
 * flag that decides the next tap's direction, so callers can use them to keep the arrow in step
 * when the list closes some other way.
 */
package com.evrario.lib.nxdesignx.imguploader.album

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.evrario.c.R

class AlbumSelector(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {
    var onOpenClick: ((AlbumSelector) -> Unit)? = null
    var onCloseClick: ((AlbumSelector) -> Unit)? = null

    private var expanded = false

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    init {
        inflate(context, R.layout.layout_uploader_albums_selector, this)
        setOnClickListener {
            // The arrow and the flag change before the callback runs, so the callback already sees
            // the new state.
            if (expanded) {
                collapse()
                onCloseClick?.invoke(this)
            } else {
                expand()
                onOpenClick?.invoke(this)
            }
        }
    }

    fun setAlbumType(albumType: AlbumType) {
        findViewById<TextView>(R.id.album_title).text = albumType.displayName
    }

    fun expand() {
        findViewById<ImageView>(R.id.expand_button).setImageResource(R.drawable.nx_selector_up)
        expanded = true
    }

    fun collapse() {
        findViewById<ImageView>(R.id.expand_button).setImageResource(R.drawable.nx_selector_down)
        expanded = false
    }
}
