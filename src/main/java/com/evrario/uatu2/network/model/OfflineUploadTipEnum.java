/*
 * Three tip levels that Gson reads and writes as the strings "0", "1" and "2" rather than by
 * constant name.
 */
package com.evrario.uatu2.network.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public enum OfflineUploadTipEnum implements Serializable {
    @SerializedName("0")
    Strong,
    @SerializedName("1")
    Weak,
    @SerializedName("2")
    NoTip
}
