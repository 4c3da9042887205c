package com.galnotra.sdk.base;

import android.content.Context;
import android.content.Intent;

import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.network.HttpsEngine;
import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.base.observer.Observables;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * What the SDK's background parts share while it runs: its threads, its backend connection, the
 * application and the internal command bus ({@link Observables#getInternal()}).
 */
public class SDKRuntime {

    private static final SDKRuntime INSTANCE = new SDKRuntime();

    private final ThreadManager mThreadManager = new ThreadManager();
    private final HttpsEngine mHttpsEngine = new HttpsEngine();

    public static SDKRuntime getInstance() {
        return INSTANCE;
    }

    public ThreadManager getThreadManager() {
        return mThreadManager;
    }

    public HttpsEngine getHttpsEngine() {
        return mHttpsEngine;
    }

    public Context getApplicationContext() {
        return SDKConfig.INSTANCE.getContext();
    }

    public void sendBroadcast(Intent intent) {
        getApplicationContext().sendBroadcast(intent);
    }

    public void addObserver(BaseObserver observer, int priority) {
        Observables.getInternal().addObserver(observer, priority);
    }

    public void deleteObserver(BaseObserver observer) {
        Observables.getInternal().deleteObserver(observer);
    }

    /** The environment of the Parkway config the game was started with. */
    public String getParkWayEnvId() {
        return SDKConfig.INSTANCE.getEnvId();
    }

    public static class ThreadManager {
        private final ExecutorService mShortTaskExecutor = Executors.newCachedThreadPool();

        /** Runs work that blocks for a while (a request, a payment) off the main thread. */
        public ExecutorService getShortTaskExecutor() {
            return mShortTaskExecutor;
        }
    }
}
