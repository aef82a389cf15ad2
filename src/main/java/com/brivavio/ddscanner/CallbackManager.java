package com.brivavio.ddscanner;

import java.util.ArrayList;
import java.util.List;

/** The preview and decode callbacks registered with SDScanner, and their dispatch from the camera preview. */
public class CallbackManager {
    private static final List<PreviewCallback> previewCallbacks = new ArrayList<>();
    private static final List<DecodeCallback> resultCallbacks = new ArrayList<>();

    public static synchronized List<PreviewCallback> getPreviewCallbacks() {
        return new ArrayList<>(previewCallbacks);
    }

    public static synchronized List<DecodeCallback> getResultCallbacks() {
        return new ArrayList<>(resultCallbacks);
    }

    public static synchronized void addPreviewCallback(PreviewCallback callback) {
        if (callback != null) {
            previewCallbacks.add(callback);
        }
    }

    public static synchronized void addResultCallback(DecodeCallback callback) {
        if (callback != null) {
            resultCallbacks.add(callback);
        }
    }

    public static synchronized void removeCallbacks() {
        previewCallbacks.clear();
        resultCallbacks.clear();
    }

    public static void onPreview(byte[] data, int width, int height, int format) {
        for (PreviewCallback callback : getPreviewCallbacks()) {
            callback.onPreview(data, width, height, format);
        }
    }

    public static void onDecode(String barcode) {
        for (DecodeCallback callback : getResultCallbacks()) {
            callback.onDecode(barcode);
        }
    }
}
