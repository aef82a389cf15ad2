package com.brivavio.ddscanner.qr;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.brivavio.ddscanner.util.LogUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/** Draws a QR code (ZXing's encoder) as a black-on-white bitmap. */
public class EncodingHandler {

    public static Bitmap createQRCode(QRCodeParams params) {
        if (params == null || params.getContent() == null || params.getContent().isEmpty() || params.getSize() <= 0) {
            LogUtils.e("createQRCode: bad params");
            return null;
        }
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, params.getMargin());
            BitMatrix matrix = new QRCodeWriter().encode(params.getContent(), BarcodeFormat.QR_CODE, params.getSize(), params.getSize(), hints);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            LogUtils.e(e);
            return null;
        }
    }
}
