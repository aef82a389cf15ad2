package com.evrario.scan.limited

import com.brivavio.ddscanner.SDScanner

/** The symbologies (SDScanner ids) the licensed engine enables, by format-set name. */
object LimitedFormats {

    private val qrCode = listOf(SDScanner.QR)

    private val oneD = listOf(SDScanner.CODE128, SDScanner.CODE39, SDScanner.EAN13, SDScanner.UPCA)

    /**
     * The same set names as CommonFormats, but with SDScanner ids and fewer 1D symbologies.
     */
    private val common = qrCode + oneD + listOf(SDScanner.PDF417)

    /** COMMON_MODE, QR_CODE_MODE or ONE_D_MODE; any other name gives the common set. */
    fun getFormats(name: String): Collection<Int> = when (name) {
        "QR_CODE_MODE" -> qrCode
        "ONE_D_MODE" -> oneD
        else -> common
    }
}
