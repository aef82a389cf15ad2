package com.brivavio.ddscanner;

/** Receives raw preview frames (outside decode mode). */
public interface PreviewCallback {
    void onPreview(byte[] data, int width, int height, int format);
}
