/*
 * Builds and registers the named service container the SDK runs on, keeping every instance in a
 * static map guarded by one lock. initialize creates the "[DEFAULT]" instance once through create.
 * The constructor wires the fixed services, the discovered component registrars and a blocking
 * executor into a ComponentRuntime, and hands the settings controller and executor to ApmCore.
 * Eager components and settings are initialized only once the device user is unlocked; until then
 * a single receiver waits for the unlock broadcast and then retries every registered instance.
 * get, getApplicationContext and getOptions each call checkNotDeleted first.
 */
package com.aliyun.emas.apm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.collection.ArrayMap;
import androidx.core.os.UserManagerCompat;

import com.aliyun.emas.apm.annotations.concurrent.Blocking;
import com.aliyun.emas.apm.components.Component;
import com.aliyun.emas.apm.components.ComponentDiscovery;
import com.aliyun.emas.apm.components.ComponentDiscoveryService;
import com.aliyun.emas.apm.components.ComponentRegistrar;
import com.aliyun.emas.apm.components.ComponentRuntime;
import com.aliyun.emas.apm.components.Qualified;
import com.aliyun.emas.apm.concurrent.ExecutorsRegistrar;
import com.aliyun.emas.apm.inject.Provider;
import com.aliyun.emas.apm.logger.Logger;
import com.aliyun.emas.apm.report.Reporter;
import com.aliyun.emas.apm.settings.SettingProvider;
import com.aliyun.emas.apm.settings.SettingsController;
import com.aliyun.emas.apm.user.UserProvider;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class ApmContext {

    private final static Object lock = new Object();

    /**
     * Maps name to ApmContext; read and changed under lock. initialize only ever adds the
     * "[DEFAULT]" name.
     */
    final static Map instances = new ArrayMap();
    /**
     * Captured when this class is first loaded, so it marks the first use of ApmContext in the
     * process rather than the moment create runs.
     */
    private final static StartupTime startupTime = StartupTime.now();
    /**
     * One session shared by all instances and returned by getApmSession.
     */
    private final static ApmSession session = new ApmSession();

    private final String name;
    private final ApmOptions options;
    private final Context applicationContext;
    private final ComponentRuntime componentRuntime;
    private SettingsController settingsController;

    /**
     * Set once by delete; checkNotDeleted reads it before the accessors return anything.
     */
    private final AtomicBoolean deleted = new AtomicBoolean();

    protected ApmContext(Context application, String name, ApmOptions options) {
        applicationContext = com.google.android.gms.common.internal.b.a(application);
        this.name = com.google.android.gms.common.internal.b.a(name);
        this.options = com.google.android.gms.common.internal.b.a(options);

        StartupTime startupTime = ApmContext.startupTime;
        TagLogger tagLogger = new TagLogger("Apm", options.isOpenDebug());
        // Created before the runtime because it is registered as the SettingProvider component; it
        // gets its executor only after the runtime can supply one.
        settingsController = new SettingsController(application, options, tagLogger);

        UserInfoProvider userInfoProvider = UserInfoProvider.INSTANCE;
        userInfoProvider.setUserId(options.getUserId());
        userInfoProvider.setUserNick(options.getUserNick());

        ApmReporter reporter = new ApmReporter(application, options, session, tagLogger);

        // Trace sections nest: "Apm" encloses "ComponentDiscovery" and then "Runtime", and the two
        // endSection calls at the end close "Runtime" and then "Apm".
        Trace.beginSection("Apm");
        Trace.beginSection("ComponentDiscovery");
        // Registrars are found as providers, so their classes are only instantiated when the
        // runtime asks for them.
        List<Provider<ComponentRegistrar>> registrars =
                ComponentDiscovery.forContext(application, ComponentDiscoveryService.class).discoverLazy();
        Trace.endSection();
        Trace.beginSection("Runtime");
        ComponentRuntime.Builder runtimeBuilder =
                ComponentRuntime.builder(MainThreadExecutor.INSTANCE)
                        .addLazyComponentRegistrars(registrars)
                        .addComponentRegistrar(new ApmCommonRegistrar())
                        .addComponentRegistrar(new ExecutorsRegistrar())
                        .addComponent(Component.of(application, Context.class))
                        .addComponent(Component.of(this, ApmContext.class))
                        .addComponent(Component.of(options, ApmOptions.class))
                        .addComponent(Component.of(session, ApmSession.class))
                        .addComponent(Component.of(settingsController, SettingProvider.class))
                        .addComponent(Component.of(userInfoProvider, UserProvider.class))
                        .addComponent(Component.of(reporter, Reporter.class))
                        .addComponent(Component.of(tagLogger, Logger.class))
                        .setProcessor(new ComponentProcessor());
        // StartupTime is offered as a component only when the user is unlocked, so during Direct
        // Boot components cannot obtain it from this runtime.
        if (UserManagerCompat.isUserUnlocked(application)) {
            runtimeBuilder.addComponent(Component.of(startupTime, StartupTime.class));
        }
        componentRuntime = runtimeBuilder.build();
        ApmCore.getInstance().setSettingsController(settingsController);

        // The Blocking-qualified ExecutorService from the runtime is given to both ApmCore and the
        // settings controller, so their background work shares one executor.
        Executor executor = componentRuntime.get(Qualified.qualified(Blocking.class, ExecutorService.class));
        ApmCore.getInstance().setExecutor(executor);
        settingsController.setExecutor(executor);

        Trace.endSection();
        Trace.endSection();
    }

    private void checkNotDeleted() {
        com.google.android.gms.common.internal.b.a(!deleted.get(), "Apm was deleted");
    }

    private String getName() {
        checkNotDeleted();
        return name;
    }

    public static void clearInstancesForTest() {
        synchronized (lock) {
            instances.clear();
        }
    }

    /**
     * Called from create and again from the unlock receiver. While the device is locked it only
     * arranges the retry. Once unlocked, each call initializes eager components and then settings.
     */
    private void initializeIfUnlocked() {
        boolean deviceUnlocked = UserManagerCompat.isUserUnlocked(applicationContext);
        if (!deviceUnlocked) {
            Log.i("Apm", "Device in Direct Boot Mode: postponing initialization of Apm");
            UserUnlockReceiver.registerForUnlock(applicationContext);
            return;
        }
        Log.i("Apm", "Device unlocked: initializing Apm");
        // Only the instance named "[DEFAULT]" is passed true here.
        componentRuntime.initializeEagerComponents(isDefaultInstance());
        settingsController.init();
    }


    private boolean isDefaultInstance() {
        return "[DEFAULT]".equals(getName());
    }

    /**
     * Gets a instance of {@link ApmSession}.
     */
    public static ApmSession getApmSession() {
        return session;
    }

    /**
     * Gets a instance of {@link ApmContext} with the default name.
     */
    public static ApmContext getInstance() {
        synchronized (lock) {
            // Only the default name is looked up; an instance stored under any other name is not
            // reachable from here.
            ApmContext application = (ApmContext) instances.get("[DEFAULT]");
            if (application == null) {
                throw new IllegalStateException("Apm is not initialized in this process "
                        + com.google.android.gms.common.util.b.a() + ". Make sure to call Apm.start() first.");
            }
            return application;
        }
    }

    /**
     * Creates and initializes the default ApmContext with the given options, or returns the
     * {@link ApmContext} that has already been initialized. Returns null if the options are null.
     */
    public static ApmContext initialize(ApmOptions options) {
        synchronized (lock) {
            // A second initialize returns the existing instance and ignores the new options.
            if (instances.containsKey("[DEFAULT]")) {
                return getInstance();
            }

            if (options == null) {
                Log.w("Apm", "Apm failed to initialize because apm options were not set. This usually means that you not invoke Apm.preStart(ApmOptions) before Apm.start().");
                return null;
            }

            // create is entered while lock is already held. Java monitors are reentrant, so its
            // own synchronized block does not deadlock, and the unlock check in create also runs
            // under this lock.
            return create(options.getApplication(), options, "[DEFAULT]");
        }
    }

    /**
     * Deletes this instance. This method is idempotent.
     */
    public void delete() {
        // compareAndSet lets only the first delete remove the entry; later calls return at once.
        if (!deleted.compareAndSet(false, true)) {
            return;
        }

        synchronized (lock) {
            instances.remove(name);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ApmContext)) {
            return false;
        }

        ApmContext other = (ApmContext) o;
        // Identity is by name alone, matching hashCode; other.getName() runs the other instance's
        // checkNotDeleted.
        return name.equals(other.getName());
    }


    /**
     * Gets a service from the ApmContext.
     *
     * @param clazz Class of the service to receive.
     * @return an instance of the service.
     */
    public <T> T get(Class<T> clazz) {
        checkNotDeleted();
        return componentRuntime.get(clazz);
    }


    /**
     * Returns the application context of this app.
     */
    public Context getApplicationContext() {
        checkNotDeleted();
        return applicationContext;
    }

    /**
     * Returns the options for this app.
     */
    public ApmOptions getOptions() {
        checkNotDeleted();
        return options;
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return com.google.android.gms.common.internal.a.a(this)
                .a("name", name)
                .a("options", options)
                .toString();
    }

    private static ApmContext create(Context context, ApmOptions options, String name) {
        name = trimName(name);
        // Uses the given context itself when it has no application context.
        context =
                context.getApplicationContext() == null ? context : context.getApplicationContext();
        ApmContext application;
        synchronized (lock) {
            com.google.android.gms.common.internal.b.a(!instances.containsKey(name), "Apm has already initialized!");
            com.google.android.gms.common.internal.b.a(context, "Application context cannot be null.");
            application = new ApmContext(context, name, options);
            instances.put(name, application);
        }
        // Runs after the instance is in the map, so an unlock broadcast arriving later finds it
        // among instances.
        application.initializeIfUnlocked();
        return application;
    }

    /**
     * Trims the name.
     */
    private static String trimName(String name) {
        return name.trim();
    }

    private static class UserUnlockReceiver extends BroadcastReceiver {
        /**
         * Holds the receiver registered so far; compareAndSet in registerForUnlock keeps
         * concurrent callers from registering a second one.
         */
        private static AtomicReference<UserUnlockReceiver> pendingReceiver = new AtomicReference<>();
        private final Context context;

        public UserUnlockReceiver(Context context) {
            this.context = context;
        }

        private static void registerForUnlock(Context context) {
            if (pendingReceiver.get() == null) {
                UserUnlockReceiver receiver = new UserUnlockReceiver(context);
                if (pendingReceiver.compareAndSet(null, receiver)) {
                    context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_USER_UNLOCKED));
                }
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            synchronized (lock) {
                // Runs under lock so the map cannot change while each instance retries
                // initialization.
                for (ApmContext application : (Collection<ApmContext>) instances.values()) {
                    application.initializeIfUnlocked();
                }
            }
            // The receiver unregisters itself after handling its first unlock broadcast.
            unregister();
        }

        public void unregister() {
            context.unregisterReceiver(this);
        }
    }
}
