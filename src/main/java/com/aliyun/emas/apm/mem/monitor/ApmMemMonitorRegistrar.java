/*
 * Registers the memory monitor with the component container. It declares ApmMemMonitor with eight
 * required dependencies, created eagerly in the default app, and adds a library version entry. The
 * factory builds the monitor only when ApmMemMonitorComponent is listed in the app's options, and
 * it logs how long construction took.
 */
package com.aliyun.emas.apm.mem.monitor;

import com.aliyun.emas.apm.ApmContext;
import com.aliyun.emas.apm.ApmOptions;
import com.aliyun.emas.apm.ApmSession;
import com.aliyun.emas.apm.components.Component;
import com.aliyun.emas.apm.components.ComponentContainer;
import com.aliyun.emas.apm.components.ComponentRegistrar;
import com.aliyun.emas.apm.components.Dependency;
import com.aliyun.emas.apm.events.Subscriber;
import com.aliyun.emas.apm.logger.Logger;
import com.aliyun.emas.apm.platforminfo.LibraryVersionComponent;
import com.aliyun.emas.apm.report.Reporter;
import com.aliyun.emas.apm.settings.SettingProvider;
import com.aliyun.emas.apm.user.UserProvider;

import java.util.Arrays;
import java.util.List;

public class ApmMemMonitorRegistrar implements ComponentRegistrar {

    @Override
    public List<Component<?>> getComponents() {
        // Each type that createMemMonitor reads from the container is listed here as a required
        // dependency.
        return Arrays.asList(
                Component.builder(ApmMemMonitor.class)
                        .name("ApmMemMonitor")
                        .add(Dependency.required(ApmContext.class))
                        .add(Dependency.required(Subscriber.class))
                        .add(Dependency.required(ApmSession.class))
                        .add(Dependency.required(SettingProvider.class))
                        .add(Dependency.required(Reporter.class))
                        .add(Dependency.required(Logger.class))
                        .add(Dependency.required(UserProvider.class))
                        .add(Dependency.required(ApmOptions.class))
                        .factory(container -> {
                            return createMemMonitor(container);
                        })
                        .eagerInDefaultApp()
                        .build(),
                LibraryVersionComponent.create("ApmMemMonitor", "1.0.0")
        );
    }

    private ApmMemMonitor createMemMonitor(ComponentContainer container) {
        ApmContext interConfig = container.get(ApmContext.class);
        // The check is made by class: unless ApmMemMonitorComponent.class is in the configured
        // component list, no monitor is created and the factory returns null.
        if (interConfig.getOptions().getComponents().contains(ApmMemMonitorComponent.class)) {
            Logger crashReportingLogger = container.get(Logger.class).getLogger("MemMonitor");
            // Wall-clock timing around create. Because create also starts the monitor, the logged
            // time covers startup; for example, 12 ms produces "Initializing MemMonitor blocked
            // main for 12 ms".
            long start = System.currentTimeMillis();
            ApmMemMonitor instance = ApmMemMonitor.create(interConfig,
                    container.get(ApmSession.class),
                    container.get(SettingProvider.class),
                    container.get(Subscriber.class),
                    container.get(Reporter.class),
                    container.get(UserProvider.class),
                    container.get(ApmOptions.class),
                    crashReportingLogger);
            long time = System.currentTimeMillis() - start;
            crashReportingLogger.i("Initializing MemMonitor blocked main for " + time + " ms");
            return instance;
        }
        return null;
    }
}
