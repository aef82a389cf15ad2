/*
 * Mutable record of one barcode read: payload as bytes and as text, identifier bytes, a length,
 * and parity and append fields. Decoder passes fresh instances to its native DecodeImage and
 * GetMultiResult calls and treats getLength() above zero as a successful read. Fields are public
 * and also reachable through plain getters and setters; the capitalised Parity, AppendType,
 * AppendIndex and AppendTotal fields pair with getParity, setParity and the like.
 */
package com.briderex.decoder;

public class DecodeResult {
    public int Parity;
    public int AppendType;
    public int AppendIndex;
    public int AppendTotal;
    /**
     * Raw payload; Decoder's checkSymbology builds its comparison string from these bytes through
     * StringUtils, not from barcodeData.
     */
    public byte[] byteBarcodeData;
    public String barcodeData;
    public byte codeId;
    public byte aimId;
    public byte aimModifier;
    /**
     * Zero on a fresh instance, so a result the native side never filled reads as empty.
     */
    public int length;

    public byte[] getByteBarcodeData() {
        return this.byteBarcodeData;
    }

    public void setByteBarcodeData(byte[] byteBarcodeData) {
        this.byteBarcodeData = byteBarcodeData;
    }

    public String getBarcodeData() {
        return this.barcodeData;
    }

    public void setBarcodeData(String barcodeData) {
        this.barcodeData = barcodeData;
    }

    public byte getCodeId() {
        return this.codeId;
    }

    public void setCodeId(byte codeId) {
        this.codeId = codeId;
    }

    public byte getAimId() {
        return this.aimId;
    }

    public void setAimId(byte aimId) {
        this.aimId = aimId;
    }

    public byte getAimModifier() {
        return this.aimModifier;
    }

    public void setAimModifier(byte aimModifier) {
        this.aimModifier = aimModifier;
    }

    public int getLength() {
        return this.length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getParity() {
        return this.Parity;
    }

    public void setParity(int parity) {
        this.Parity = parity;
    }

    public int getAppendType() {
        return this.AppendType;
    }

    public void setAppendType(int appendType) {
        this.AppendType = appendType;
    }

    public int getAppendIndex() {
        return this.AppendIndex;
    }

    public void setAppendIndex(int appendIndex) {
        this.AppendIndex = appendIndex;
    }

    public int getAppendTotal() {
        return this.AppendTotal;
    }

    public void setAppendTotal(int appendTotal) {
        this.AppendTotal = appendTotal;
    }
}
