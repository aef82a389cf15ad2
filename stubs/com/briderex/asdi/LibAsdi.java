package com.briderex.asdi;

import android.content.Context;

import com.briderex.decoder.DecodeResult;
import com.briderex.decoder.Decoder;
import com.briderex.decoder.NativeLib;
import com.brivavio.ddscanner.activate.Utility;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for libasdi.so, the scanner vendor's native decoder behind com.briderex.decoder.Decoder,
 * which can't be had. Under Robolectric it takes the place of Decoder's native methods (a shadow:
 * robolectric.properties instruments com.briderex.decoder, which also makes System.loadLibrary a
 * no-op there). Frames (NV21, grey plane first) are handed to ZXing, for the enabled symbologies only.
 *
 * Licensing stays in force: a licence verifies only with the vendor's key, which this stand-in does not
 * hold, so isTheLicenseVaild never answers 1, and an unlicensed engine decodes nothing.
 */
@Implements(value = Decoder.class, isInAndroidSdk = false)
public class LibAsdi {

    /** Native symbology ids (Decoder / SDScanner.paramArray) that ZXing reads. */
    private static final Map<Integer, BarcodeFormat> FORMATS = new HashMap<>();

    static {
        FORMATS.put(0x01, BarcodeFormat.CODABAR);
        FORMATS.put(0x03, BarcodeFormat.CODE_128);
        FORMATS.put(0x04, BarcodeFormat.CODE_39);
        FORMATS.put(0x06, BarcodeFormat.CODE_93);
        FORMATS.put(0x08, BarcodeFormat.DATA_MATRIX);
        FORMATS.put(0x09, BarcodeFormat.EAN_8);
        FORMATS.put(0x0a, BarcodeFormat.EAN_13);
        FORMATS.put(0x0b, BarcodeFormat.ITF);
        FORMATS.put(0x0c, BarcodeFormat.MAXICODE);
        FORMATS.put(0x0f, BarcodeFormat.PDF_417);
        FORMATS.put(0x11, BarcodeFormat.QR_CODE);
        FORMATS.put(0x12, BarcodeFormat.RSS_14);
        FORMATS.put(0x13, BarcodeFormat.UPC_A);
        FORMATS.put(0x14, BarcodeFormat.UPC_E);
        FORMATS.put(0x35, BarcodeFormat.AZTEC);
    }

    private Context context;
    private String licenseDirectory;
    private int width;
    private int height;
    private final Set<Integer> enabled = new HashSet<>();
    private final Map<Integer, Integer> config = new HashMap<>();
    private int[] roi;
    private int[] crop;
    private final List<Result> results = new ArrayList<>();

    @Implementation
    protected int InitEncrypt(Object context) {
        this.context = (Context) context;
        return 1;
    }

    @Implementation
    protected int InitDecoder(int width, int height) {
        this.width = width;
        this.height = height;
        roi = null;
        crop = null;
        results.clear();
        return 1;
    }

    @Implementation
    protected String EncryptText(String text) {
        return new NativeLib().getCipher(text);
    }

    @Implementation
    protected int SetLicenseDirectory(String path) {
        licenseDirectory = path;
        return 1;
    }

    /** The device id the licence is bound to: the one Utility keeps in the licence directory. */
    @Implementation
    protected String getUniqueid() {
        return Utility.getDeviceId();
    }

    @Implementation
    protected int SetDecodeSearchLimit(int limit) {
        return 1;
    }

    @Implementation
    protected int SetDecodeAttemptLimit(int limit) {
        return 1;
    }

    /** No licence in licenseDirectory can be verified without the vendor's key: never valid. */
    @Implementation
    protected int isTheLicenseVaild() {
        return 0;
    }

    @Implementation
    protected int GetMultiResult(DecodeResult result, int index) {
        if (index < 0 || index >= results.size()) {
            return 0;
        }
        Result r = results.get(index);
        byte[] bytes = r.getText().getBytes(StandardCharsets.UTF_8);
        result.byteBarcodeData = bytes;
        result.barcodeData = r.getText();
        result.length = bytes.length;
        return 1;
    }

    @Implementation
    protected String getEncryptData() {
        return EncryptText(getUniqueid());
    }

    @Implementation
    protected int EnableSymbology(int symbology) {
        enabled.add(symbology);
        return 1;
    }

    @Implementation
    protected int DisableSymbology(int symbology) {
        enabled.remove(symbology);
        return 1;
    }

    @Implementation
    protected int DecodeImage(byte[] image, DecodeResult result, int width, int height) {
        results.clear();
        if (decode(image, width, height, new int[]{0, 0, width - 1, height - 1}, 1) == 0) {
            return 0;
        }
        return GetMultiResult(result, 0);
    }

    /**
     * Called with the frame size (window mode 7: the region is the ROI's bounds) or with the crop's
     * size (mode 8: the region is the crop window set before, on a frame of InitDecoder's size).
     */
    @Implementation
    protected int DecodeImageMultiBarcode(byte[] image, int width, int height, int maxResult) {
        results.clear();
        if (width == this.width && height == this.height) {
            int[] region = roi == null ? new int[]{0, 0, width - 1, height - 1}
                    : new int[]{Math.min(roi[0], roi[6]), Math.min(roi[1], roi[3]), Math.max(roi[2], roi[4]), Math.max(roi[5], roi[7])};
            return decode(image, width, height, region, maxResult);
        }
        if (crop == null) {
            return 0;
        }
        return decode(image, this.width, this.height, crop, maxResult);
    }

    @Implementation
    protected int Disconnect() {
        results.clear();
        return 1;
    }

    @Implementation
    protected int setDecoderConfig(int tag, int value) {
        config.put(tag, value);
        return 1;
    }

    @Implementation
    protected int setDecoderInkSpot(int mode) {
        return 1;
    }

    @Implementation
    protected int setDecoderInkSpotSearchLimit(int limit) {
        return 1;
    }

    @Implementation
    protected int setDecoderImageRoi(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
        roi = new int[]{x1, y1, x2, y2, x3, y3, x4, y4};
        return 1;
    }

    @Implementation
    protected int setDecoderImageCrop(int left, int top, int right, int bottom) {
        crop = new int[]{left, top, right, bottom};
        return 1;
    }

    @Implementation
    protected int setDecoderImageCenter(int x, int y) {
        return 1;
    }

    /** Decodes region (left, top, right, bottom, inclusive) of a frame; answers the number of codes found. */
    private int decode(byte[] image, int frameWidth, int frameHeight, int[] region, int maxResult) {
        if (isTheLicenseVaild() != 1 || image == null || maxResult <= 0) {
            return 0;
        }
        List<BarcodeFormat> formats = new ArrayList<>();
        for (int id : enabled) {
            BarcodeFormat format = FORMATS.get(id);
            if (format != null) {
                formats.add(format);
            }
        }
        int left = region[0];
        int top = region[1];
        int w = region[2] - left + 1;
        int h = region[3] - top + 1;
        if (formats.isEmpty() || left < 0 || top < 0 || w <= 0 || h <= 0 || left + w > frameWidth || top + h > frameHeight
                || image.length < frameWidth * frameHeight) {
            return 0;
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                new PlanarYUVLuminanceSource(image, frameWidth, frameHeight, left, top, w, h, false)));
        try {
            Result[] found = new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(bitmap, hints);
            for (int i = 0; i < found.length && i < maxResult; i++) {
                results.add(found[i]);
            }
        } catch (NotFoundException e) {
            return 0;
        }
        return results.size();
    }
}
