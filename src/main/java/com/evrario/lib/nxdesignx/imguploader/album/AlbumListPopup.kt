/*
 * Shows a full-screen popup that lists albums, one row per non-empty album with its first image as
 * the cover, its name and its image count. populateAlbums rebuilds the rows and clears any earlier
 * selection. Tapping a row records that album's type and list and then dismisses. Tapping anywhere
 * outside a row dismisses without recording one. The dismiss listener then passes whatever was
 * recorded to the callback set through setDismissCallback; both values are null unless a row was
 * tapped since the last populateAlbums.
 */
package com.evrario.lib.nxdesignx.imguploader.album

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import com.evrario.c.R
import com.evrario.imageloader.ImageLoader
import com.evrario.lib.nxdesignx.imguploader.dpToPx

import java.io.File

class AlbumListPopup(private val context: Context) : PopupWindow(context) {
    private var popupView: View = View.inflate(context, R.layout.layout_popwindow_album_list, null)

    /**
     * Receives the chosen album type and its images, or two nulls when the popup closed without a
     * pick.
     */
    private var dismissCallback: ((AlbumType?, ArrayList<AlbumImageThumbnailModel>?) -> Unit)? = null
    private var selectedType: AlbumType? = null
    private var selectedList: ArrayList<AlbumImageThumbnailModel>? = null
    private var listContainer: LinearLayout? = null

    init {
        listContainer = popupView.findViewById<LinearLayout>(R.id.listContainer)

        isOutsideTouchable = false
        isFocusable = true
        // Gives the window a background drawable, which PopupWindow uses for back-key and
        // outside-touch dismissal on older platform versions.
        setBackgroundDrawable(BitmapDrawable())
        height = ViewGroup.LayoutParams.MATCH_PARENT
        width = ViewGroup.LayoutParams.MATCH_PARENT
        // Disabled clipping lets the window extend past the screen bounds instead of being pushed
        // back inside them.
        isClippingEnabled = false
        contentView = popupView
        setOnDismissListener {
            dismissCallback?.invoke(selectedType, selectedList)
        }
        // Clicks that no row consumes reach the root view and close the popup, leaving the
        // selection as it was.
        popupView.setOnClickListener {
            dismiss()
        }
    }

    fun setDismissCallback(dismissCallback: ((AlbumType?, ArrayList<AlbumImageThumbnailModel>?) -> Unit)?) {
        this.dismissCallback = dismissCallback
    }

    fun populateAlbums(map: HashMap<AlbumType, ArrayList<AlbumImageThumbnailModel>>?) {
        selectedType = null
        selectedList = null
        listContainer?.removeAllViews()
        // A null map leaves the list empty.
        map ?: return
        for (entry in map.entries) {
            val view = View.inflate(context, R.layout.layout_uploader_album_list_item, null)
            val height = dpToPx(context, 70f)
            val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
            // Empty albums get no row, because the cover image needs a first element.
            if (entry.value.isEmpty()) {
                continue
            }
            view.findViewById<ImageView>(R.id.iv).let {
                val path = entry.value.first().path
                ImageLoader.loadImage(it, File(path), 3f)
            }
            view.findViewById<TextView>(R.id.album_item_title).text = entry.key.displayName
            view.findViewById<TextView>(R.id.album_item_count).text = "${entry.value.size}"
            listContainer?.addView(view, params)
            // Each row's listener captures its own entry, so the tap reports that row's album.
            view.setOnClickListener {
                selectedType = entry.key
                selectedList = entry.value
                dismiss()
            }
        }
    }

    override fun showAsDropDown(anchor: View) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Limit the popup to the screen space below the anchor
            val visibleFrame = Rect()
            anchor.getGlobalVisibleRect(visibleFrame)
            // Example: a 2000 px tall display with the anchor's visible bottom at 300 px gives the
            // popup a height of 1700 px.
            height = anchor.resources.displayMetrics.heightPixels - visibleFrame.bottom
        }
        super.showAsDropDown(anchor)
    }
}
