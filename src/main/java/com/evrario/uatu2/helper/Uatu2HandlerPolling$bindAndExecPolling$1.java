package com.evrario.uatu2.helper;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Reads onPolling each time it runs, so the handler always calls the current value. It does
 * nothing while that value is null.
 */
final class Uatu2HandlerPolling$bindAndExecPolling$1 extends Lambda implements Function0 {
    public static final Uatu2HandlerPolling$bindAndExecPolling$1 INSTANCE = new Uatu2HandlerPolling$bindAndExecPolling$1();

    Uatu2HandlerPolling$bindAndExecPolling$1() {
        super(0);
    }

    public final void runOnPolling() {
        Function0 onPolling = Uatu2HandlerPolling.onPolling;
        if (onPolling != null) {
            onPolling.invoke();
        }
    }

    public Object invoke() {
        runOnPolling();
        return Unit.INSTANCE;
    }
}
