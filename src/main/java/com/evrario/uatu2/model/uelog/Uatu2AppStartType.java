/*
 * Gives each way the app can come to the foreground a fixed lowercase string through getValue.
 */
package com.evrario.uatu2.model.uelog;

public enum Uatu2AppStartType {
    New("new"),
    Recover("recover");
    private final String value;

    Uatu2AppStartType(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }
}
