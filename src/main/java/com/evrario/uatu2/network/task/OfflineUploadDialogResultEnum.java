package com.evrario.uatu2.network.task;

import java.io.Serializable;

/**
 * Each constant carries the string code returned by getV, starting at "2".
 */
public enum OfflineUploadDialogResultEnum implements Serializable {
    Tip("2"),
    Refuse("3"),
    NoData("4");

    private final String v;

    OfflineUploadDialogResultEnum(String v) {
        this.v = v;
    }

    public final String getV() {
        return this.v;
    }
}
