package com.galnotra.sdk.base.observer;

/** Receives the SDK's internal commands: a command number and the arguments it was posted with. */
public abstract class BaseObserver {
    public abstract void onUpdate(int cmd, Object[] args);
}
