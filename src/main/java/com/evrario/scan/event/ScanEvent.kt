package com.evrario.scan.event

/** What a scan reports to the scanner's result callback. */
sealed class ScanEvent {

    /** A decoded (or typed) code: its text, its raw bytes when the symbology has them, and the image size. */
    class ScanEventData(val scanResult: String, val bytes: ByteArray?, val width: Int, val height: Int) : ScanEvent()

    /** A picked picture in which no code was found. */
    object NotFound : ScanEvent()
}
