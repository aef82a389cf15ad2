package com.brivavio.ddscanner;

/** Receives each decoded barcode string. */
public interface DecodeCallback {
    void onDecode(String barcode);
}
