package com.evrario.scan.symbology

import com.brivavio.ddscanner.SDScanner

/** The symbology ids SDScanner.setParams takes (AZTEC 0x101 .. BOLOGIES 0x135). */
object Symbology {

    /** Every id, or only those in [only] when it is given. */
    fun symbologyIds(only: Collection<Int>?): List<Int>? =
        (SDScanner.AZTEC..SDScanner.BOLOGIES).filter { only == null || it in only }
}
