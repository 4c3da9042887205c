package com.galnotra.sdk.base.observer;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's internal command bus. Observers are told of each command in ascending priority, those
 * of equal priority in the order they were added; an observer may add or delete observers, itself
 * included, while it is being told.
 */
public class Observables {
    /** The game's main activity resumed; no arguments. */
    public static final int CMD_MAIN_ACTIVITY_RESUME = 101;
    /** The SDK's browser was closed; no arguments. */
    public static final int CMD_BROWSER_CLOSED = 102;
    /** An activity marked @NotifyLifeCycle was destroyed; the activity. */
    public static final int CMD_ACTIVITY_DESTROYED = 103;
    /** The pay server answered a sign request: success, the request's parameters, its extra Bundle, then the pay data (JSONObject) or the error code. */
    public static final int CMD_PAY_SIGN = 104;
    /** A backend answer was parsed: the request's parameters and the JsonResponse. */
    public static final int CMD_PROTO_RESULT = 105;
    /** Another app (a LaunchFrom) opened the game: where from, and a Bundle of what it sent. */
    public static final int CMD_LAUNCH_FROM_THIRD_PARTY = 106;
    /** WeChat answered a request of the SDK's, such as a login's; the BaseResp. */
    public static final int CMD_WECHAT_RESP = 200;

    private static final Observables INTERNAL = new Observables();

    private final List<Entry> mEntries = new ArrayList<>();

    private static final class Entry {
        final BaseObserver observer;
        final int priority;

        Entry(BaseObserver observer, int priority) {
            this.observer = observer;
            this.priority = priority;
        }
    }

    public static Observables getInternal() {
        return INTERNAL;
    }

    public void addObserver(BaseObserver observer) {
        addObserver(observer, 0);
    }

    public synchronized void addObserver(BaseObserver observer, int priority) {
        if (observer == null) return;
        deleteObserver(observer);
        int index = 0;
        while (index < mEntries.size() && mEntries.get(index).priority <= priority) index++;
        mEntries.add(index, new Entry(observer, priority));
    }

    public synchronized void deleteObserver(BaseObserver observer) {
        mEntries.removeIf(entry -> entry.observer == observer);
    }

    public void notifyCmd(int cmd, Object... args) {
        List<Entry> entries;
        synchronized (this) {
            entries = new ArrayList<>(mEntries);
        }
        for (Entry entry : entries) {
            entry.observer.onUpdate(cmd, args);
        }
    }
}
