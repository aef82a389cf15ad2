/*
 * Gives each tracking category a fixed lowercase string, which Uatu2TrackLog writes into its
 * output.
 */
package com.evrario.uatu2.model.uelog;

public enum Uatu2TrackType {
    Normal("normal"),
    Inner("inner");
    private final String value;

    Uatu2TrackType(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }
}
