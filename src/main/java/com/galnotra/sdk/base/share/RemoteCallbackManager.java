/*
 * Keeps SDKRemoteCallback objects in a concurrent map under string keys of the form
 * "<currentTimeMillis>_<index>", handed back to the registering caller. A later call with that key
 * either pops the callback or invokes it through callbackRemote, which removes it afterwards. A
 * ReentrantLock serialises registration and removal, so the scan for the highest index used in the
 * current millisecond and the insert of the new key happen together. parseRemoteCallbackKey turns
 * a key back into its time and index for that scan.
 */
package com.galnotra.sdk.base.share;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.galnotra.sdk.base.service.SDKRemoteCallback;
import com.galnotra.sdk.common.util.LLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class RemoteCallbackManager {

    private static final String TAG = "LilithShareCallbackManager";

    private final Map<String, SDKRemoteCallback> mCallbackMap = new ConcurrentHashMap<>();
    private final Lock mCallbackLock = new ReentrantLock();

    private static class SingletonHolder {
        private static final RemoteCallbackManager INSTANCE = new RemoteCallbackManager();
    }

    public static RemoteCallbackManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Example: with curTime 5000 and an empty map the key is "5000_1"; a second registration in
     * the same millisecond finds index 1 and gets "5000_2". A null callback is not stored, and
     * null is returned.
     */
    public String registerRemoteCallback(SDKRemoteCallback cb) {
        mCallbackLock.lock();
        if (cb != null) {
            try {
                long curTime = System.currentTimeMillis();
                int maxIndex = 0;
                for (String key : mCallbackMap.keySet()) {
                    Pair<Long, Integer> pair = parseRemoteCallbackKey(key);
                    // Keys from other milliseconds, and keys that fail to parse, do not affect the
                    // index, so counting restarts at 1 each millisecond.
                    if ((pair != null) && (pair.first == curTime) && (maxIndex < pair.second)) {
                        maxIndex = pair.second;
                    }
                }
                maxIndex++;
                String key = curTime + "_" + maxIndex;
                mCallbackMap.put(key, cb);
                return key;
            } finally {
                mCallbackLock.unlock();
            }
        }
        // Reached only for a null callback; the non-null path unlocks in its finally block
        // instead.
        mCallbackLock.unlock();
        return null;
    }

    /**
     * Returns null for a key that is not registered; after a pop, callbackRemote with the same key
     * does nothing.
     */
    public SDKRemoteCallback popRemoteCallback(String key) {
        mCallbackLock.lock();
        try {
            return mCallbackMap.remove(key);
        } finally {
            mCallbackLock.unlock();
        }
    }

    public void callbackRemote(String key, boolean success, int resultCode, Bundle data) {
        // Looked up without the lock; an unknown or already removed key makes the whole call a
        // no-op.
        SDKRemoteCallback cb = mCallbackMap.get(key);

        if (cb != null) {
            try {
                cb.onResult(success, resultCode, data);
            } catch (Exception e) {
                // An exception from the callback is logged, not rethrown, and the finally block
                // still removes the entry, so each registration is invoked at most once through
                // this path.
                LLog.w(TAG, "callbackRemote:", e);
            } finally {
                mCallbackLock.lock();
                try {
                    mCallbackMap.remove(key);
                } finally {
                    mCallbackLock.unlock();
                }
            }
        }
    }

    /**
     * Returns null for an empty key, a key without "_", or one whose first two parts are not a
     * long and an int.
     */
    private Pair<Long, Integer> parseRemoteCallbackKey(String key) {
        Pair<Long, Integer> result = null;
        if (!TextUtils.isEmpty(key)) {
            String[] items = key.split("_");
            if ((items != null) && (items.length >= 2)) {
                try {
                    result = new Pair<Long, Integer>(Long.parseLong(items[0]), Integer.parseInt(items[1]));
                } catch (NumberFormatException e) {
                    LLog.w(TAG, "parseRemoteCallbackKey:", e);
                }
            }
        }
        return result;
    }
}
