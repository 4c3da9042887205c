package com.galnotra.sdk.base;

import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.base.observer.Observables;

/** Hears of the end of the @NotifyLifeCycle activities of one class, named at construction. */
public abstract class ActivityLifeCycleObserver extends BaseObserver {
    private final String mActivityClassName;

    public ActivityLifeCycleObserver(String activityClassName) {
        mActivityClassName = activityClassName;
    }

    @Override
    public final void onUpdate(int cmd, Object[] args) {
        if (cmd == Observables.CMD_ACTIVITY_DESTROYED && args != null && args.length > 0
                && args[0].getClass().getName().equals(mActivityClassName)) {
            onDestroy();
        }
    }

    protected void onDestroy() {
    }
}
