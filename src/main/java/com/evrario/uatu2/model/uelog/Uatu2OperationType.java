/*
 * Gives each kind of user input, whether tap, long press or gesture, a fixed lowercase string
 * through getValue.
 */
package com.evrario.uatu2.model.uelog;

public enum Uatu2OperationType {
    Click("click"),
    LongClick("longclick"),
    Gesture("gesture");
    private final String value;

    Uatu2OperationType(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }
}
