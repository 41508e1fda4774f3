/*
 * Holds the process-wide application instance, a lazily created background executor and two
 * number-keyed caches. attachBaseContext publishes the instance, and onCreate then hands a kept
 * push token to SessionManager. getExecutor builds a single daemon-thread pool on first use unless
 * setExecutor already put another executor in place. The two caches are concurrent maps owned by
 * the instance and emptied elsewhere.
 */
package com.belrorix.voxox.internal;

import android.app.Application;
import android.content.Context;

import com.belrorix.voxox.internal.datatypes.PhoneNumber;

import core.common.app.util.LogUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The application. One instance is reached under three names: getInstance() (the screens),
 * getContext() (DatabaseManager) and getAppContext() (the database helper and upgrader). It is
 * set in attachBaseContext, before onCreate, so SessionManager, whose field initialiser reads the
 * preferences through it, can be touched from then on.
 */
public class VoxoxApp extends Application {

    private static final String TAG = "VoxoxApp";

    /**
     * Volatile, so background threads see the instance as soon as attachBaseContext has set it. It
     * is null before then.
     */
    private static volatile VoxoxApp instance;

    /**
     * Shared by every instance: a test host creates one application per test, and the repositories
     * are process-wide enums that reach the executor through getInstance() on every call.
     */
    private static volatile Executor executor;

    /**
     * Contacts resolved by number (normalized number -> contact, extension or bare number).
     * DatabaseManager.resetCaches clears it.
     */
    private final Map<String, PhoneNumber> contactCache = new ConcurrentHashMap<>();

    /**
     * Call-log entries resolved by number (normalized number -> display name). DatabaseManager.resetCaches clears it.
     */
    private final Map<String, String> callCache = new ConcurrentHashMap<>();

    public static VoxoxApp getInstance() {
        return instance;
    }

    public static VoxoxApp getContext() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The base context is attached here, so preferences and resources already work.
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The push token kept from an earlier run is handed on again (nothing happens without one).
        SessionManager.INSTANCE.registerPushToken(this);
    }

    /**
     * @return the executor of the background work of every repository and view model.
     */
    public Executor getExecutor() {
        // Double-checked locking. The volatile read skips the lock once an executor exists, and
        // the second read inside the lock ensures two racing threads build only one default pool.
        Executor result = executor;
        if (result == null) {
            synchronized (VoxoxApp.class) {
                result = executor;
                if (result == null) {
                    result = createDefaultExecutor();
                    executor = result;
                }
            }
        }
        return result;
    }

    /**
     * Replaces the background executor, e.g. with Runnable::run so a test runs the background work
     * in line. Null restores the default pool.
     */
    public static void setExecutor(Executor newExecutor) {
        // Uses the same lock as getExecutor, so a replacement cannot be overwritten by a
        // concurrent lazy creation. After null, the next getExecutor builds a fresh pool.
        synchronized (VoxoxApp.class) {
            executor = newExecutor;
        }
    }

    public Map<String, PhoneNumber> getContactCache() {
        return contactCache;
    }

    public Map<String, String> getCallCache() {
        return callCache;
    }

    private static Executor createDefaultExecutor() {
        final AtomicInteger count = new AtomicInteger();
        ThreadFactory factory = runnable -> {
            // Threads are numbered from 1, e.g. "voxox-background-1".
            Thread thread = new Thread(runnable, "voxox-background-" + count.incrementAndGet());
            // Daemon threads never keep the process (or a test run) alive.
            thread.setDaemon(true);
            return thread;
        };
        // One thread: tasks run in the order they were queued, so a later load (a new query, the
        // next page) always publishes after an earlier one.
        final ExecutorService pool = Executors.newSingleThreadExecutor(factory);
        // A failing task is logged and its thread goes on with the next one.
        return command -> pool.execute(() -> {
            try {
                command.run();
            } catch (RuntimeException e) {
                LogUtil.error(TAG, "background task failed: " + e, e);
            }
        });
    }
}
