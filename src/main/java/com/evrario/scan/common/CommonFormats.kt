package com.evrario.scan.common

import com.google.zxing.BarcodeFormat

/** The symbologies the common (ZXing) scanner looks for, by format-set name. */
object CommonFormats {

    private val qrCode = listOf(BarcodeFormat.QR_CODE)

    private val oneD = listOf(
        BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODABAR,
        BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.ITF
    )

    /**
     * The common set is the QR and 1D sets plus Data Matrix and PDF417.
     */
    private val common = qrCode + oneD + listOf(BarcodeFormat.DATA_MATRIX, BarcodeFormat.PDF_417)

    /** COMMON_MODE, QR_CODE_MODE or ONE_D_MODE; any other name gives the common set. */
    fun getFormats(name: String): Collection<BarcodeFormat> = when (name) {
        "QR_CODE_MODE" -> qrCode
        "ONE_D_MODE" -> oneD
        else -> common
    }
}
