package com.evrario.scan.decode

/** One decoded code from a preview frame: text, raw bytes (if any) and the frame size. */
class ScanResult(val text: String, val bytes: ByteArray?, val width: Int, val height: Int)
