/*
 * Turns writes to any ValueStore it hands out into Uatu2 logs. The key "Network" yields a network
 * log of the value's text, and any other key yields a plain message.
 */
package com.evrario.uatu2.monitor;

import com.evrario.cache.ValueStore;
import com.evrario.cache.ValueStoreProvider;
import com.evrario.uatu2.Uatu2;
import com.evrario.uatu2.model.uelog.Uatu2Network2Log;

public final class Uatu2LoggerMonitor implements ValueStoreProvider {
    @Override
    public ValueStore get(String uniqueKey) {
        return new ValueStore() {
            @Override
            public void put(String action, Object value) {
                if ("Network".equals(uniqueKey)) {
                    // String.valueOf turns a null value into "null" rather than throwing.
                    Uatu2.INSTANCE.log(new Uatu2Network2Log(String.valueOf(value)));
                } else {
                    // For example, key "Db", action "save" and value 3 give "Db save 3".
                    Uatu2.INSTANCE.uatu(uniqueKey + " " + action + " " + value);
                }
            }
        };
    }
}
