package com.brivavio.ddscanner.util;

import android.graphics.Bitmap;

/** NV21 (YUV420SP) frames: made from a bitmap, and cropped. */
public class ImageUtils {

    /** The bitmap as an NV21 frame of the same size (even width and height keep every chroma sample). */
    public static byte[] getYUVByBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        byte[] yuv = new byte[width * height + 2 * ((width + 1) / 2) * ((height + 1) / 2)];
        int uvIndex = width * height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = argb[y * width + x];
                int r = (c >> 16) & 0xff;
                int g = (c >> 8) & 0xff;
                int b = c & 0xff;
                int yy = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
                yuv[y * width + x] = (byte) clamp(yy);
                if ((y & 1) == 0 && (x & 1) == 0) {
                    int u = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                    int v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
                    yuv[uvIndex++] = (byte) clamp(v);
                    yuv[uvIndex++] = (byte) clamp(u);
                }
            }
        }
        return yuv;
    }

    /**
     * The region left..right, top..bottom (both inclusive) of a width x height NV21 frame, as an NV21
     * frame of its own; the chroma rows and columns start at the even sample at or before left/top.
     */
    public static byte[] cutYuv420(byte[] img, int left, int top, int right, int bottom, int width, int height) {
        int cw = right - left + 1;
        int ch = bottom - top + 1;
        if (left < 0 || top < 0 || right >= width || bottom >= height || cw <= 0 || ch <= 0) {
            throw new IllegalArgumentException("crop outside the frame");
        }
        int chromaW = (cw + 1) / 2;
        int chromaH = (ch + 1) / 2;
        byte[] out = new byte[cw * ch + 2 * chromaW * chromaH];
        for (int y = 0; y < ch; y++) {
            System.arraycopy(img, (top + y) * width + left, out, y * cw, cw);
        }
        int frameUv = width * height;
        int frameChromaW = (width + 1) / 2;
        int frameChromaH = (height + 1) / 2;
        int outUv = cw * ch;
        for (int y = 0; y < chromaH; y++) {
            int srcRow = Math.min(top / 2 + y, frameChromaH - 1);
            for (int x = 0; x < chromaW; x++) {
                int srcCol = Math.min(left / 2 + x, frameChromaW - 1);
                int src = frameUv + 2 * (srcRow * frameChromaW + srcCol);
                out[outUv++] = img[src];
                out[outUv++] = img[src + 1];
            }
        }
        return out;
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : Math.min(value, 255);
    }
}
