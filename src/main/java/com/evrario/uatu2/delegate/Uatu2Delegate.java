package com.evrario.uatu2.delegate;

import d.s;
import d.y.c.p;

/**
 * Asks for a location. The result is delivered through the two-string callback.
 */
public interface Uatu2Delegate {
    void location(p<? super String, ? super String, s> onLocation);
}
