/*
 * A serializable picture location whose uri returns its constructor string unchanged; the
 * subclass, Url or AbsolutePath, tells which kind it is.
 */
package com.evrario.lib.nxdesignx.imguploader

import java.io.Serializable

/**
 * URI信息
 */
sealed class SealedUri:Serializable{

    abstract val uri:String//图片的URI信息

    class Url(private var url:String):SealedUri(){
        override val uri: String
            get() = url
    }

    class AbsolutePath(private var path:String):SealedUri(){
        override val uri: String
            get() = path
    }

}
