/*
 * Identifies the memory analysis component by the product id "memoryAnalysis".
 */
package com.aliyun.emas.apm.mem.monitor;

import com.aliyun.emas.apm.BaseComponent;

public class ApmMemMonitorComponent extends BaseComponent {

    @Override
    public String getProductId() {
        return "memoryAnalysis";
    }
}
