/*
 * Shows one image thumbnail with a toggle for choosing it. bind must run before any tap, because
 * both click handlers dereference the bound model with !!. The chosen state lives in the select
 * icon's isSelected flag and is copied into the model on each toggle. When the album mode blocks
 * new picks, cells that are not chosen are dimmed, and tapping their toggle shows a toast stating
 * max instead.
 */
package com.evrario.lib.nxdesignx.imguploader.album

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.evrario.c.R
import com.evrario.imageloader.ImageLoader
import com.evrario.lib.nxdesign.toast.NXToast

import java.io.File

class AlbumThumbnailPic(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {
    var selectChangeListener: ((Boolean, AlbumImageThumbnailModel) -> Unit)? = null
    var clickListener: ((AlbumImageThumbnailModel, Int) -> Unit)? = null

    private var thumbnailModel: AlbumImageThumbnailModel? = null
    private var position: Int = 0
    /**
     * Only a positive resource id replaces the icon; the default -1 keeps the layout's own image.
     */
    var selectIcon: Int = -1
        set(value) {
            field = value
            value.takeIf { it > 0 }?.also {
                findViewById<ImageView>(R.id.select).setImageResource(it)
            }
        }
    var max: Int = 0
    private var chosenList: ArrayList<AlbumImageThumbnailModel>? = null

    private var imgEnabled: Boolean = true
    init {
        inflate(context, R.layout.layout_uploader_album_thumbnail_pic, this)
        findViewById<ImageView>(R.id.select).setOnClickListener {
            // A chosen cell can always be unchosen, even when new picks are blocked.
            if (imgEnabled || isChosen()) {
                findViewById<ImageView>(R.id.select).isSelected = !findViewById<ImageView>(R.id.select).isSelected
                thumbnailModel!!.isChosen = isChosen()
                selectChangeListener?.invoke(isChosen(), thumbnailModel!!)
            } else
                NXToast.showNormal(context.getString(R.string.choose_max) + max + context.getString(R.string.picture))
        }
        findViewById<ImageView>(R.id.thumbnailIv).setOnClickListener {
            clickListener?.invoke(thumbnailModel!!, position)
        }
    }

    fun isChosen(): Boolean = findViewById<ImageView>(R.id.select).isSelected

    fun bind(fragment: Fragment, position: Int, albumImageModel: AlbumImageThumbnailModel, chosenList: ArrayList<AlbumImageThumbnailModel>, albumMode: AlbumMode) {
        this.position = position
        thumbnailModel = albumImageModel
        ImageLoader.loadImage(findViewById<ImageView>(R.id.thumbnailIv), File(albumImageModel.path), 5f)
        this.chosenList = chosenList
        // The shown state is taken from the model, so rebinding reflects the model's isChosen
        // value.
        findViewById<ImageView>(R.id.select).isSelected = albumImageModel.isChosen
        setImgEnable(
                when (albumMode) {
                    AlbumMode.AllEnable -> true
                    AlbumMode.AllDisable -> false
                }
        )
    }

    private fun setImgEnable(i: Boolean) {
        imgEnabled = i
        // Only cells that are both blocked and not chosen drop to half opacity.
        if (!i && !isChosen())
            findViewById<ImageView>(R.id.thumbnailIv).alpha = 0.5f
        else
            findViewById<ImageView>(R.id.thumbnailIv).alpha = 1f
        invalidate()
    }
}
