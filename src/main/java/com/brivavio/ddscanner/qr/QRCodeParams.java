package com.brivavio.ddscanner.qr;

/** What SDScanner.generateQR draws: the text, the image's side in pixels, and the quiet-zone margin in modules. */
public class QRCodeParams {
    private final String content;
    private final int size;
    private int margin = 4;

    public QRCodeParams(String content, int size) {
        this.content = content;
        this.size = size;
    }

    public String getContent() {
        return content;
    }

    public int getSize() {
        return size;
    }

    public int getMargin() {
        return margin;
    }

    public void setMargin(int margin) {
        this.margin = margin;
    }
}
