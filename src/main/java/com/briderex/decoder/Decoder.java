/*
 * Java front end over a native barcode decoder loaded from the asdi library, kept as one
 * process-wide instance. getInstance creates it and runs native encryption setup; initLicense must
 * then be called with the frame size to set the license folder, create the decoder, apply default
 * symbologies and limits, and start activation when the license check fails. The decode overloads
 * return nothing until enableDecoding(true), and read the shared ROI fields and regionMode to
 * choose between decoding the whole frame with a ROI and decoding a cropped region.
 * mSymbologyArray records which symbology ids were switched on or off through this class.
 */
package com.briderex.decoder;

import android.content.Context;
import android.util.SparseIntArray;

import com.brivavio.ddscanner.activate.DecodeEngine;
import com.brivavio.ddscanner.activate.Utility;
import com.brivavio.ddscanner.util.ImageUtils;
import com.brivavio.ddscanner.util.LogUtils;
import com.brivavio.ddscanner.util.StringUtils;

import java.util.ArrayList;

public class Decoder {
    private static volatile Decoder instance;
    /**
     * Used only by initLicense to find the license directory for the stored context.
     */
    private static final NativeLib nativeLib = new NativeLib();

    static {
        // Loads the native code behind every native method below, once when the class is first
        // used.
        try {
            System.loadLibrary("asdi");
        } catch (Exception e) {
            LogUtils.e("load so error");
        }

    }

    /**
     * Frame size plus inclusive ROI bounds; initFsaDecoder resets them to the full frame and
     * setImageRoi narrows them, and the decode overloads read them.
     */
    private int width;
    private int height;
    private int left;
    private int top;
    private int right;
    private int bottom;
    private Context context = null;
    private boolean decoderEnabled = false;
    /**
     * Buffer for checkSymbology; stays null until initFsaDecoder succeeds.
     */
    private ArrayList<String> symbologyList = null;
    /**
     * Symbology id mapped to 0 or 1 as last set here; null until setDecoderDefaults runs.
     */
    private SparseIntArray mSymbologyArray = null;
    /**
     * Mirrors the value last passed to setSecurityLevel; its starting 2 matches the default
     * written in setDecoderDefaults.
     */
    private int securityLevel = 2;
    /**
     * Selects the decode path: 7 decodes the whole frame with the ROI given to native code, 8
     * crops to the ROI first; any other value makes every decode overload skip decoding.
     */
    private int regionMode = 7;

    private Decoder(Context context) {
        try {
            this.context = context;
            // InitEncrypt runs before any other native call; a failure is only logged and the
            // instance is still created.
            this.InitEncrypt(context);
        } catch (Exception e) {
            LogUtils.e(e);
        }

    }

    public static Decoder getInstance(Context context) {
        // Creation happens once under the class lock; later calls ignore their context and return
        // the existing instance.
        synchronized (Decoder.class) {
            if (instance == null) {
                instance = new Decoder(context);
            }

            return instance;
        }
    }

    /**
     * Resets the ROI to the full frame, with right and bottom inclusive as setImageRoi stores them.
     */
    private boolean initFsaDecoder(int width, int height) {
        this.width = width;
        this.height = height;
        this.left = 0;
        this.top = 0;
        this.right = width - 1;
        this.bottom = height - 1;
        // Only a native result of 1 counts as success; otherwise defaults are not applied and
        // mSymbologyArray and symbologyList stay null.
        int ret = this.InitDecoder(width, height);
        LogUtils.d("initDecoder:" + ret);
        if (ret == 1) {
            this.setDecoderDefaults();
            this.symbologyList = new ArrayList<>();
            return true;
        } else {
            LogUtils.e("init Decoder failed: " + ret);
            return false;
        }
    }

    public boolean initLicense(int width, int height) {
        LogUtils.trace();
        LogUtils.d("version:" + getReversion());
        // Native Disconnect runs before the license directory is set and the decoder is created
        // again.
        this.Disconnect();
        String licensePath = nativeLib.getLicensePath(this.context);
        Utility.setLicensePath(licensePath);
        // Native code is pointed at the sdLicense subfolder of the NativeLib path; the returned
        // code is only logged.
        int setdir = this.SetLicenseDirectory(licensePath + "/sdLicense");
        LogUtils.d(licensePath + "/sdLicense-" + setdir);

        try {
            boolean ok = this.initFsaDecoder(width, height);
            String id = getUniqueid();
            if (id == null) {
                LogUtils.e("err! device without Unique id!");
            } else {
                LogUtils.d("Unique id:" + id);
                Utility.setUniqueId(id);
                // Activation starts only when a unique id exists and the license check returns
                // anything but 1; the method's result reflects decoder creation alone.
                int rt = this.isTheLicenseVaild();
                if (rt != 1) {
                    LogUtils.d("license is not valid!");
                    DecodeEngine.startImmediatelyActivate(this.context);
                }
            }

            return ok;
        } catch (Exception e) {
            LogUtils.e(e);
            return false;
        }
    }

    public String getUniqueId() {
        return getUniqueid();
    }

    /**
     * Every decode overload checks this first, and only this method changes it, so decoding stays
     * off until it is called with true.
     */
    public void enableDecoding(boolean enable) {
        this.decoderEnabled = enable;
    }

    public boolean isDecodingEnabled() {
        return this.decoderEnabled;
    }

    /**
     * Runs native Disconnect under the class lock but keeps the instance, so getInstance returns
     * the same object afterwards and initLicense can set it up again.
     */
    public static void destroyInstance() {
        LogUtils.trace();
        synchronized (Decoder.class) {
            try {
                if (instance != null) {
                    instance.Disconnect();
                }
            } catch (Exception e) {
                LogUtils.e(e);
            }

        }
    }

    private void setDecoderDefaults() {
        this.SetDecodeSearchLimit(200);
        this.SetDecodeAttemptLimit(400);
        this.mSymbologyArray = new SparseIntArray();

        // Ids 1 to 53 are first recorded as 0 and disabled natively, so afterwards only the six
        // ids enabled below are active.
        for(int i = 1; i <= 53; ++i) {
            this.mSymbologyArray.put(i, 0);
            this.DisableSymbology(i);
        }

        this.mSymbologyArray.put(3, 1);
        this.mSymbologyArray.put(4, 1);
        this.mSymbologyArray.put(10, 1);
        this.mSymbologyArray.put(17, 1);
        this.mSymbologyArray.put(19, 1);
        this.mSymbologyArray.put(15, 1);
        this.EnableSymbology(3);
        this.EnableSymbology(4);
        this.EnableSymbology(10);
        this.EnableSymbology(17);
        this.EnableSymbology(19);
        this.EnableSymbology(15);
        this.setDecoderConfig(DecoderTagConfig.TAG_C128_SECURITY_LEVEL, 2);
        this.setDecoderConfig(DecoderTagConfig.TAG_C128_SHORT_MARGIN, 0);
        this.setDecoderConfig(DecoderTagConfig.TAG_C128_DAMAGE_IMPROVE, 1);
    }

    /**
     * The width and height arguments are the full frame size. In mode 8 the cropped buffer is
     * decoded with the ROI size.
     */
    public synchronized DecodeResult decode(byte[] img, int width, int height) {
        LogUtils.trace();
        // Returns null while disabled; otherwise always returns a DecodeResult, left empty when
        // the mode is neither 7 nor 8 or decoding throws.
        if (!this.decoderEnabled) {
            return null;
        } else {
            DecodeResult result = new DecodeResult();

            try {
                if (this.isDecodingEnabled()) {
                    if (this.regionMode == 7) {
                        this.DecodeImage(img, result, width, height);
                    } else if (this.regionMode == 8) {
                        // With setImageRoi(100, 50, 300, 250) the stored ROI is 100..299 by
                        // 50..249, so the cut buffer is decoded as 200 by 200.
                        byte[] cutImg = ImageUtils.cutYuv420(img, this.left, this.top, this.right, this.bottom, width, height);
                        this.DecodeImage(cutImg, result, this.right - this.left + 1, this.bottom - this.top + 1);
                    }
                }
            } catch (Exception e) {
                LogUtils.e(e);
            }

            return result;
        }
    }

    /**
     * Decodes up to maxResult barcodes, taking the frame size from the width and height stored by
     * initFsaDecoder rather than from arguments; returns null when disabled, when nothing is
     * found, or when the mode is neither 7 nor 8.
     */
    public DecodeResult[] decode(byte[] img, int maxResult) {
        LogUtils.trace();
        if (!this.decoderEnabled) {
            return null;
        } else {
            DecodeResult[] result = null;
            int resultImg = 0;
            int width1;
            int width2;
            if (this.regionMode == 7) {
                width1 = this.left;
                width2 = this.top;
                int right = this.right;
                int bottom = this.bottom;
                // The ROI is passed as four corners clockwise from top-left: (left, top), (right,
                // top), (right, bottom), (left, bottom).
                this.setDecoderImageRoi(width1, width2, right, width2, right, bottom, width1, bottom);
                long t = System.currentTimeMillis();
                // Native code returns how many barcodes it found; each one is then fetched by
                // index through GetMultiResult.
                resultImg = this.DecodeImageMultiBarcode(img, this.width, this.height, maxResult);
                long endTime = System.currentTimeMillis();
                LogUtils.d("decode time:" + (endTime - t));
            } else if (this.regionMode == 8) {
                // Native code gets the crop bounds plus a ROI covering the whole crop in crop
                // coordinates, centred at half its size; a 200 by 200 crop has centre (100, 100)
                // and corners from (0, 0) to (199, 199).
                width1 = this.right - this.left + 1;
                width2 = this.bottom - this.top + 1;
                this.setDecoderImageCrop(this.left, this.top, this.right, this.bottom);
                this.setDecoderImageCenter(width1 / 2, width2 / 2);
                this.setDecoderImageRoi(0, 0, width1 - 1, 0, width1 - 1, width2 - 1, 0, width2 - 1);
                resultImg = this.DecodeImageMultiBarcode(img, width1, width2, maxResult);
            }

            if (resultImg > 0) {
                result = new DecodeResult[resultImg];

                for(int i = 0; i < resultImg; ++i) {
                    DecodeResult obj = new DecodeResult();
                    this.GetMultiResult(obj, i);
                    // Entries whose native length is zero stay null, so the array can hold gaps.
                    if (obj.getLength() > 0) {
                        result[i] = obj;
                    }
                }
            }

            return result;
        }
    }

    /**
     * Single-result form of the multi-barcode path with maxResult 1; it returns the same
     * DecodeResult whether or not a read succeeded, so callers must check getLength() above zero.
     */
    public DecodeResult decode(byte[] img) {
        LogUtils.trace();
        if (!this.decoderEnabled) {
            return null;
        } else {
            DecodeResult result = new DecodeResult();

            try {
                int width1;
                int width2;
                int resultImg = 0;
                if (this.regionMode == 7) {
                    width1 = this.left;
                    width2 = this.top;
                    int t = this.right;
                    int bottom = this.bottom;
                    this.setDecoderImageRoi(width1, width2, t, width2, t, bottom, width1, bottom);
                    long startTime = System.currentTimeMillis();
                    resultImg = this.DecodeImageMultiBarcode(img, this.width, this.height, 1);
                    long decodeTime = System.currentTimeMillis();
                    LogUtils.d("decode time:" + (decodeTime - startTime));
                } else if (this.regionMode == 8) {
                    width1 = this.right - this.left + 1;
                    width2 = this.bottom - this.top + 1;
                    this.setDecoderImageCrop(this.left, this.top, this.right, this.bottom);
                    this.setDecoderImageCenter(width1 / 2, width2 / 2);
                    this.setDecoderImageRoi(0, 0, width1 - 1, 0, width1 - 1, width2 - 1, 0, width2 - 1);
                    resultImg = this.DecodeImageMultiBarcode(img, width1, width2, 1);
                }

                if (resultImg > 0) {
                    this.GetMultiResult(result, 0);
                    if (result.getLength() > 0) {
                        return result;
                    }
                }
            } catch (Exception e) {
                LogUtils.e(e);
            }

            return result;
        }
    }

    public int startBlockActivate(Context context) {
        return DecodeEngine.startBlockActivate(context);
    }

    /**
     * Yields 1 or 0 as recorded here, or -1 for an id never recorded or when called before
     * setDecoderDefaults has run.
     */
    public int getSymbologyValue(int symbology) {
        try {
            LogUtils.trace();
            return this.mSymbologyArray.get(symbology, -1);
        } catch (Exception e) {
            LogUtils.e(e);
            return -1;
        }
    }

    public boolean isThereValidLicense() {
        return this.isTheLicenseVaild() == 1;
    }

    public String Encrypt(String baseString) {
        return this.EncryptText(baseString);
    }

    public String FsaDecoderGetEncryptData() {
        return this.getEncryptData();
    }

    public int setInkSpotSearchLimit(int count) {
        return this.setDecoderInkSpotSearchLimit(count);
    }

    public int setInkSpotMode(int mode) {
        return this.setDecoderInkSpot(mode);
    }

    /**
     * Thin wrappers that call native code directly and skip initFsaDecoder's ROI reset and
     * defaults.
     */
    public int createDecoder(int Width, int Height) {
        return this.InitDecoder(Width, Height);
    }

    public void FsaDecoderProcessImage(byte[] imageData, DecodeResult result, int Width, int Height) {
        this.DecodeImage(imageData, result, Width, Height);
    }

    public void destroyDecoder() {
        this.Disconnect();
    }

    public boolean enableSymbology(int symbol) {
        return this.EnableSymbology(symbol) == 1;
    }

    public boolean disableSymbology(int symbol) {
        return this.DisableSymbology(symbol) == 1;
    }

    public void setSearchTimeout(int timeout) {
        this.SetDecodeSearchLimit(timeout);
    }

    public void setDecodingTimeout(int timeout) {
        this.SetDecodeAttemptLimit(timeout);
    }

    /**
     * Only values 0 and 1 are accepted; the recorded value changes only when the native call
     * returns 1, so a failed call leaves mSymbologyArray as it was and returns false.
     */
    public boolean setSymbology(int symbology, int value) {
        try {
            LogUtils.trace();
            if (value == 0) {
                if (this.disableSymbology(symbology)) {
                    this.mSymbologyArray.put(symbology, 0);
                    return true;
                }
            } else if (value == 1 && this.enableSymbology(symbology)) {
                this.mSymbologyArray.put(symbology, 1);
                return true;
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }

        return false;
    }

    public void setRegionMode(int mode) {
        this.regionMode = mode;
    }

    public int getRegionMode() {
        return this.regionMode;
    }

    /**
     * Takes exclusive right and bottom and stores them inclusive: setImageRoi(0, 0, 640, 480)
     * stores right 639 and bottom 479. Equal or reversed bounds are rejected and leave the ROI
     * unchanged; bounds are not checked against the frame size.
     */
    public boolean setImageRoi(int left, int top, int right, int bottom) {
        LogUtils.trace();
        if (left < right && top < bottom) {
            try {
                this.left = left;
                this.top = top;
                this.right = right - 1;
                this.bottom = bottom - 1;
                return true;
            } catch (Exception e) {
                LogUtils.e(e);
                return false;
            }
        } else {
            return false;
        }
    }

    public int getSecurityLevel() {
        return this.securityLevel;
    }

    public boolean setSecurityLevel(int value) {
        // The field is updated even when the native call does not return 1.
        this.securityLevel = value;
        return this.setDecoderConfig(DecoderTagConfig.TAG_C128_SECURITY_LEVEL, this.securityLevel) == 1;
    }

    /**
     * Passes a payload on only when two calls in a row see the same string: the first call buffers
     * it and returns an empty result, and the second compares and then clears the buffer either
     * way.
     */
    private DecodeResult checkSymbology(DecodeResult result) {
        DecodeResult emptyResult = new DecodeResult();
        LogUtils.trace();

        try {
            String str = StringUtils.getBarcodeString(result.getByteBarcodeData());
            this.symbologyList.add(str);
            if (this.symbologyList.size() == 2) {
                if (this.symbologyList.get(0).equals(this.symbologyList.get(1))) {
                    this.symbologyList.clear();
                    return result;
                }

                this.symbologyList.clear();
                return emptyResult;
            }
            return emptyResult;
        } catch (Exception e) {
            LogUtils.e(e);
        }

        this.symbologyList.clear();
        return emptyResult;
    }

    private native int InitEncrypt(Object context);

    private native int InitDecoder(int width, int height);

    private native String EncryptText(String text);

    private native int SetLicenseDirectory(String path);

    private native String getUniqueid();

    private native int SetDecodeSearchLimit(int limit);

    private native int SetDecodeAttemptLimit(int limit);

    private native int isTheLicenseVaild();

    private native int GetMultiResult(DecodeResult result, int index);

    private native String getEncryptData();

    private native int EnableSymbology(int symbology);

    private native int DisableSymbology(int symbology);

    private native int DecodeImage(byte[] image, DecodeResult result, int width, int height);

    private native int DecodeImageMultiBarcode(byte[] image, int width, int height, int maxResult);

    private native int Disconnect();

    private native int setDecoderConfig(int tag, int value);

    private native int setDecoderInkSpot(int mode);

    private native int setDecoderInkSpotSearchLimit(int limit);

    private native int setDecoderImageRoi(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4);

    private native int setDecoderImageCrop(int left, int top, int right, int bottom);

    private native int setDecoderImageCenter(int x, int y);

    /**
     * Fixed version string that initLicense logs.
     */
    public String getReversion() {
        return "2.3.6";
    }
}
