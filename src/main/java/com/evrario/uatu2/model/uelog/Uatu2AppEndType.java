/*
 * Gives each way the app can leave the foreground a fixed lowercase string through getValue.
 */
package com.evrario.uatu2.model.uelog;

public enum Uatu2AppEndType {
    Switch("switch"),
    Kill("kill");
    private final String value;

    Uatu2AppEndType(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }
}
