/*
 * Declares one method that receives a callback taking two String values.
 */
package com.evrario.uatu2.delegate;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public interface Uatu2Delegate {
    void location(Function2<? super String, ? super String, Unit> onLocation);
}
